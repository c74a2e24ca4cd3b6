package app.convert;

import android.content.DialogInterface;

/*
 * Clears the holder's dialog reference once the dialog is dismissed
 */
public final class DismissListener implements DialogInterface.OnDismissListener {

    public final CutSettingsDialog holder;

    public DismissListener(final CutSettingsDialog holder) {
        this.holder = holder;
    }

    /**
     * Dropping the reference lets the other listeners treat the dialog as gone through their null
     * checks.
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        holder.dialog = null;
    }
}
