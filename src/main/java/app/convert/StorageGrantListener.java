/*
 * Runs after a storage permission request for a CutSettingsDialog and opens a folder picker only
 * when access was granted: the legacy path picker with PathSelectListener, or the activity's SAF
 * folder picker with FolderPickListener.
 */
package app.convert;

import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;

public final class StorageGrantListener implements StoragePermissionHelper.PermissionCallback {

    public final CutSettingsDialog owner;

    public StorageGrantListener(CutSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onPermissionResult(boolean granted) {
        // A denial does nothing.
        if (granted) {
            if (ApiLevelCheck.isLegacyApi()) {
                LegacyFilePicker.showDirectoryPicker(owner.activity, new PathSelectListener(owner));
            } else {
                owner.activity.filePicker.showFolderPicker(new FolderPickListener(owner));
            }
        }
    }
}
