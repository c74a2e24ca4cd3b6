/*
 * Called after a storage permission request and, only when permission is granted, opens a folder
 * chooser for the owning ConvertDialog. Legacy API levels use LegacyFilePicker with
 * SelectedPathListener; others use the host activity's FilePicker with StorageFolderListener. A
 * denial does nothing.
 */
package app.convert;

import app.filepicker.FilePicker;
import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.state.ActivityHolder;

public final class StoragePermissionListener implements StoragePermissionHelper.PermissionCallback {

    public final ConvertDialog owner;

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            if (ApiLevelCheck.isLegacyApi()) {
                // When amrActivity is set, the legacy picker is shown on the activity held by
                // ActivityHolder; otherwise it is shown on pickerActivity.
                LegacyFilePicker.showDirectoryPicker(owner.amrActivity != null ? ActivityHolder.getInstance().activity : owner.pickerActivity,
                        new SelectedPathListener(owner));
            } else {
                FilePicker helper = null;
                if (owner.pickerActivity != null) {
                    helper = owner.pickerActivity.filePicker;
                }

                // amrActivity is checked second, so when both hosts are set its FilePicker
                // replaces the one taken from pickerActivity.
                if (owner.amrActivity != null) {
                    helper = owner.amrActivity.filePicker;
                }

                helper.showFolderPicker(new StorageFolderListener(owner));
            }
        }
    }

    public StoragePermissionListener(ConvertDialog owner) {
        this.owner = owner;
    }
}
