/*
 * On click, hides the view for 100 ms, then shows it again and asks StoragePermissionHelper to
 * request storage access for the holder's activity. It hands over a StorageGrantListener bound to
 * the same holder.
 */
package app.convert;

import android.view.View;

import app.filepicker.StoragePermissionHelper;

/*
 * Checks storage access for the holder's activity after a short delay
 */
public final class ShowOptionsClickListener implements View.OnClickListener {

    public final CutSettingsDialog holder;

    public ShowOptionsClickListener(final CutSettingsDialog holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                CutSettingsDialog holder = ShowOptionsClickListener.this.holder;
                // What follows the grant is up to StorageGrantListener.
                StoragePermissionHelper.requestStoragePermission(holder.activity, new StorageGrantListener(holder));
            }
        }, 100L);
    }
}
