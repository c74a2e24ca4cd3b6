/*
 * Checks files returned by the legacy picker. Each file whose path ends with the first supported
 * extension, compared after lowercasing the path, is passed to loadFile in list order. Every other
 * file shows a wrong-file message.
 */
package app.player;

import app.filepicker.LegacyFilePicker;
import app.io.MessageDialog;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.SplitActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class SplitFileListCallback implements LegacyFilePicker.FilesCallback {
	public final SplitActivity activity;
	public SplitFileListCallback(SplitActivity activity) { this.activity = activity; }
	@Override
	public void onFilesSelected(ArrayList<File> files) {
		// A null list ends the callback with no message. An empty list does nothing either.
		if (files == null) return;
		for (File file : files) {
			boolean match = false;
			// Only the first supported extension is checked
			for (int i = 0; i < 1; i++) {
				if (file.getAbsolutePath().toLowerCase(Locale.getDefault()).endsWith("." + SplitActivity.SUPPORTED_EXTENSIONS[i])) {
					match = true;
					break;
				}
			}
			// Several files in one selection each get their own loadFile call or their own
			// message.
			if (match) {
				activity.loadFile(file.getAbsolutePath());
			} else {
				MessageDialog.showMessage(activity, activity.getString(R.string.prompt_wrong_file));
			}
		}
	}
}
