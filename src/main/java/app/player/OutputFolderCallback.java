/*
 * Receives the folder tree Uri picked on newer API levels. It accepts the folder only if
 * DocumentFile reports it writable. An accepted Uri is stored in the static
 * RecorderState.outputFolderUri, shown in the open dialog as ".../Name/", and saved to preferences
 * so the choice persists.
 */
package app.player;

import android.net.Uri;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import app.io.PrefsHelper;
import app.state.ActivityHolder;
import grant.amr.to.mp3.R;

public final class OutputFolderCallback implements FilePicker.UriResultListener {
	public final RecorderState recorder;

	public OutputFolderCallback(RecorderState recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onUriSelected(Uri uri) {
		DocumentFile documentFile = DocumentFile.fromTreeUri(ActivityHolder.getInstance().activity, uri);
		// A folder that cannot be written keeps the previous outputFolderUri and only shows a
		// message naming the app.
		if (documentFile.canWrite()) {
			RecorderState.outputFolderUri = uri.toString();
			if (recorder.dialog != null) {
				((TextView) recorder.dialog.findViewById(R.id.selected_picture_path)).setText(".../" + documentFile.getName() + "/");
			}
			// This is the same preference key PathSelectedCallback writes, so the stored value is
			// a tree Uri here and a plain path there.
			PrefsHelper.putStringPref(ActivityHolder.getInstance().activity, "CACHE_SELECTED_STORAGE_URI", RecorderState.outputFolderUri);
		} else {
			MessageDialog.showMessage(ActivityHolder.getInstance().activity, ActivityHolder.getInstance().activity.getString(R.string.app_name) + " "
					+ ActivityHolder.getInstance().activity.getString(R.string.prompt_cannot_save_to_folder));
		}
	}
}
