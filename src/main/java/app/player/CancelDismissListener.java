package app.player;

import android.content.DialogInterface;

// Dialog button listener that just dismisses the dialog
public final class CancelDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed.
        dialog.dismiss();
    }
}
