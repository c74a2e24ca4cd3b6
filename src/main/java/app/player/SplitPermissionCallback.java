/*
 * Runs after a storage permission request from the split screen. On grant it opens the source
 * dialog that suits the API level, sending files to SplitFileListCallback on legacy levels and
 * content Uris to SplitUriListCallback otherwise. A denial does nothing.
 */
package app.player;

import app.filepicker.LegacyFilePicker;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import grant.amr.to.mp3.SplitActivity;

public final class SplitPermissionCallback implements StoragePermissionHelper.PermissionCallback {
	public final SplitActivity activity;
	public SplitPermissionCallback(SplitActivity activity) { this.activity = activity; }
	@Override
	public void onPermissionResult(boolean granted) {
		if (granted) {
			if (ApiLevelCheck.isLegacyApi()) {
				LegacyFilePicker.showStorageSourceDialog(activity, 1, new SplitFileListCallback(activity));
			} else {
				activity.filePicker.showSourceDialog(1, new SplitUriListCallback(activity));
			}
		}
	}
}
