/*
 * Runs after the storage permission request from PermissionClickListener and opens the folder
 * picker that suits the API level. On legacy levels the result goes to PathSelectedCallback, and
 * otherwise to OutputFolderCallback.
 */
package app.player;

import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.state.ActivityHolder;

public final class OutputFolderPermissionCallback implements StoragePermissionHelper.PermissionCallback {
	public final RecorderState recorder;
	public OutputFolderPermissionCallback(RecorderState r) { this.recorder = r; }
	@Override
	public void onPermissionResult(boolean granted) {
		// A denied permission does nothing, so the output folder stays as it was.
		if (granted) {
			if (ApiLevelCheck.isLegacyApi()) {
				LegacyFilePicker.showDirectoryPicker(ActivityHolder.getInstance().activity, new PathSelectedCallback(recorder));
			} else {
				ActivityHolder.getInstance().activity.filePicker.showFolderPicker(new OutputFolderCallback(recorder));
			}
		}
	}
}
