/*
 * Deny-button handler for the record-permission prompt. It closes the dialog first and then
 * reports a refusal to the controller, which it holds only through its PermissionResultHandler
 * type.
 */
package app.filepicker;

import android.content.DialogInterface;

import app.player.RecordDialogController;

public final class PermissionDenyClickListener implements DialogInterface.OnClickListener {
    
    public final PermissionResultHandler callback;
    
    public PermissionDenyClickListener(RecordDialogController callback) {
        this.callback = callback;
    }
    
    // @ deny-permission button
    @Override
    public void onClick(DialogInterface dialog, int button) {
        dialog.dismiss();
        // notify controller that permission was denied
        callback.showRecordDialog(false);
    }
}
