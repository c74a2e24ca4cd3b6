/*
 * Click handler that blinks the pressed view for 100 ms and then dismisses the owning
 * FuseSettingsDialog's dialog.
 */
package app.convert;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final FuseSettingsDialog owner;

    public DismissClickListener(FuseSettingsDialog fuseSettingsDialog) {
        this.owner = fuseSettingsDialog;
    }
    public void onClick(final View view) {
        // Hide the view briefly, then show it again and close the dialog
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                // The dialog may already be cleared or closed when the delayed task runs, so
                // dismiss is guarded.
                if (owner.dialog != null && owner.dialog.isShowing())
                    owner.dialog.dismiss();
            }
        }, 100);

    }
}
