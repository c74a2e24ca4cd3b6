/*
 * Cancels the cut settings dialog. The pressed view is hidden, and 100 ms later it reappears and
 * the holder's dialog is dismissed if it is still showing.
 */
package app.convert;

import android.view.View;

/*
 * Cut settings dialog cancel click listener
 */
public final class CutCancelClickListener implements View.OnClickListener {

    public final CutSettingsDialog holder;

    public CutCancelClickListener(final CutSettingsDialog holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                // The dialog may already be gone, since DismissListener nulls the reference.
                if (holder.dialog != null && holder.dialog.isShowing()) {
                    holder.dialog.dismiss();
                }
            }
        }, 100L);
    }
}
