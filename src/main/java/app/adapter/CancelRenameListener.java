/*
 * Closes the rename dialog built by renameUri when its cancel button is pressed.
 */
package app.adapter;

import android.content.DialogInterface;

public final class CancelRenameListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
