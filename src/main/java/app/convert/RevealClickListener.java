/*
 * Click handler for a FuseSettingsDialog view that blinks the view for 100 ms and then asks for
 * storage permission, with PermissionResultHandler receiving the outcome.
 */
package app.convert;

import android.view.View;

import app.filepicker.StoragePermissionHelper;

public final class RevealClickListener implements View.OnClickListener {

    public final FuseSettingsDialog owner;

    public RevealClickListener(FuseSettingsDialog fuseSettingsDialog) {
        this.owner = fuseSettingsDialog;
    }
    public void onClick(final View view) {
        // Hide the view briefly, then show it again and ask for storage access
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                // The request runs inside the delayed task, after the view is visible again.
                StoragePermissionHelper.requestStoragePermission(owner.activity, new PermissionResultHandler(owner));
            }
        }, 100);

    }
}
