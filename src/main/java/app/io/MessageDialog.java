/*
 * Shows a modal message dialog that cannot be cancelled by back or an outside tap. Its single okay
 * button just dismisses it.
 */
package app.io;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import grant.amr.to.mp3.R;

public final class MessageDialog {
    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(
                        context.getString(R.string.okay),
                        (dialog, which) -> dialog.dismiss()
                ).create().show();
    }
}
