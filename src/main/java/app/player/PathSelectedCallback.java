/*
 * Receives a directory path from the legacy picker and makes it the output folder. It shows the
 * full path in the open dialog and persists it.
 */
package app.player;

import android.widget.TextView;

import app.filepicker.LegacyFilePicker;
import app.io.PrefsHelper;
import app.state.ActivityHolder;
import grant.amr.to.mp3.R;

public final class PathSelectedCallback implements LegacyFilePicker.PathCallback {
	public final RecorderState recorder;
	public PathSelectedCallback(RecorderState r) { this.recorder = r; }
	@Override
	public void onPathSelected(String path) {
		// The raw path goes into the same static field that OutputFolderCallback fills with a tree
		// Uri, so RecordToggleListener's null check covers both.
		RecorderState.outputFolderUri = path;
		if (recorder.dialog != null) {
			((TextView) recorder.dialog.findViewById(R.id.selected_picture_path)).setText(RecorderState.outputFolderUri);
		}
		PrefsHelper.putStringPref(ActivityHolder.getInstance().activity, "CACHE_SELECTED_STORAGE_URI", RecorderState.outputFolderUri);
	}
}
