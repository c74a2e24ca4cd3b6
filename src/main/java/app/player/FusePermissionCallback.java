package app.player;

import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import grant.amr.to.mp3.FuseActivity;

// Callback bridging StoragePermissionHelper to the file/URI picker flow
public final class FusePermissionCallback
        implements StoragePermissionHelper.PermissionCallback {

    private final FuseActivity activity;

    public FusePermissionCallback(FuseActivity activity) {
        this.activity = activity;
    }
    // Callback invoked when permission check completes
    @Override
    public void onPermissionResult(boolean granted) {
        // Nothing happens on denial, so the user sees no picker and no message.
        if (!granted) return;

        // Legacy API levels get a plain file picker returning File objects; newer levels use the
        // activity's FilePicker, which returns document URI strings.
        if (ApiLevelCheck.isLegacyApi()) {
            LegacyFilePicker.showStorageSourceDialog(activity, 2,
                    new FuseFilePickedCallback(activity));
        } else {
            activity.filePicker.showSourceDialog(2,
                    new FuseUriPickedCallback(activity));
        }
    }
}
