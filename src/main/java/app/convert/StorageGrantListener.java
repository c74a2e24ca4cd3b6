package app.convert;

import app.filepicker.FilePicker2;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;

/**
 * Continues after the storage permission request. Nothing happens on denial; on grant it opens the
 * picker that fits the API level.
 */
public final class StorageGrantListener implements StoragePermissionHelper.PermissionCallback {

    public final ConvertDialog2 owner;

    public StorageGrantListener(ConvertDialog2 convertDialog2) {
        this.owner = convertDialog2;
    }
    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            if (ApiLevelCheck.isLegacyApi()) {
                FilePicker2.showDirectoryPicker(owner.activity, new PathSelectListener(owner));
            } else {
                owner.activity.filePicker.showFolderPicker(new FolderPickListener(owner));
            }
        }
    }
}
