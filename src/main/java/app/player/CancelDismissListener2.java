package app.player;

import android.content.DialogInterface;

// Dialog button click listener that simply dismisses the dialog
public final class CancelDismissListener2 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed.
        dialog.dismiss();
    }
}
