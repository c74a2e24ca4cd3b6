/*
 * Handles the folder button: it hides the button, then 100 ms later shows it again and asks for
 * storage permission. The answer goes to OutputFolderPermissionCallback.
 */
package app.player;

import android.view.View;

import app.filepicker.StoragePermissionHelper;
import app.state.ActivityHolder;

public final class PermissionClickListener implements View.OnClickListener {
	public final RecorderState recorder;
	public PermissionClickListener(RecorderState r) { this.recorder = r; }
	@Override
	public void onClick(final View view) {
		view.setVisibility(View.INVISIBLE);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				StoragePermissionHelper.requestStoragePermission(ActivityHolder.getInstance().activity,
						new OutputFolderPermissionCallback(recorder));
			}
		};
		// The view stays invisible until the delayed runnable makes it visible, and only then is
		// the permission request sent.
		view.postDelayed(runnable, 100);
	}
}
