/*
 * Handles the storage permission result for the merge settings dialog. When permission is granted
 * it opens the directory picker on legacy API levels, or the activity's tree-URI folder picker
 * otherwise. A denial does nothing.
 */
package app.convert;

import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;

public final class PermissionResultHandler implements StoragePermissionHelper.PermissionCallback
{
	public final FuseSettingsDialog owner;
	@Override
	public final void onPermissionResult(boolean granted) {
		if (granted) {
			if (ApiLevelCheck.isLegacyApi()) {
				LegacyFilePicker.showDirectoryPicker(owner.activity, new OutputPathListener(owner));
			} else {
				owner.activity.filePicker.showFolderPicker(new TreeUriListener(owner));
			}
		}
	}

	public PermissionResultHandler(FuseSettingsDialog owner) {
		this.owner = owner;
	}
}
