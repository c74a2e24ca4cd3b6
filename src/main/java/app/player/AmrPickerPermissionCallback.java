/*
 * Once storage permission is granted, opens a file source dialog for the AMR picker. Legacy API
 * levels use LegacyFilePicker, which reports File objects to AmrPickerFileCallback. Newer levels
 * use the activity's filePicker, which reports URI strings to AmrPickerUriCallback. A denied
 * result does nothing.
 */
package app.player;

import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import grant.amr.to.mp3.AmrPickerActivity;

// Callback for AMR file picker permission result
public final class AmrPickerPermissionCallback
        implements StoragePermissionHelper.PermissionCallback {

    private final AmrPickerActivity activity;

    public AmrPickerPermissionCallback(AmrPickerActivity activity) {
        this.activity = activity;
    }
    // Callback invoked when permission check completes
    @Override
    public void onPermissionResult(boolean granted) {
        if (!granted) return;

        if (ApiLevelCheck.isLegacyApi()) {
            LegacyFilePicker.showStorageSourceDialog(activity, 2,
                    new AmrPickerFileCallback(activity));
        } else {
            activity.filePicker.showSourceDialog(2,
                    new AmrPickerUriCallback(activity));
        }
    }
}
