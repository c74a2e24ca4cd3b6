/*
 * Clears FuseSettingsDialog.dialog once the dialog is dismissed, so the null checks in the other
 * listeners treat it as closed.
 */
package app.convert;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final FuseSettingsDialog owner;

    public DialogDismissListener(FuseSettingsDialog fuseSettingsDialog) {
        this.owner = fuseSettingsDialog;
    }

    public void onDismiss(DialogInterface arg0) {
        owner.dialog = null;
    }
}
