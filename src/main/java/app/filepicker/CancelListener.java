/*
 * Dialog cancel listener that calls cancel on whichever dialog reports being cancelled.
 */
package app.filepicker;

import android.content.DialogInterface;

public final class CancelListener implements android.content.DialogInterface.OnCancelListener {
    
    public CancelListener() {}
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.cancel();
    }
}
