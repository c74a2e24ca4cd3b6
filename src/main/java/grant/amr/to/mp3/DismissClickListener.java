/*
 * Dialog button listener that just dismisses its dialog, whichever button was pressed.
 */
package grant.amr.to.mp3;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
