/*
 * Closes the rename dialog built by renameFile when its cancel button is pressed.
 */
package app.adapter;

import android.content.DialogInterface;

public final class CancelFileRenameListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
