/*
 * Dialog button handler that dismisses the dialog it belongs to, ignoring the button index.
 */
package app.filepicker;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
