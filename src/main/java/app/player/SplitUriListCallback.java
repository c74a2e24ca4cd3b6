/*
 * Checks content Uris returned by the picker on newer API levels. Each document that exists and
 * whose display name ends with the first supported extension, compared after lowercasing the name,
 * has its Uri string passed to loadFile. Every other existing document shows a wrong-file message.
 */
package app.player;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.SplitActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class SplitUriListCallback implements FilePicker.FolderResultListener {
	public final SplitActivity activity;
	public SplitUriListCallback(SplitActivity activity) { this.activity = activity; }
	@Override
	public void onFilesSelected(ArrayList<String> uris) {
		for (String uriStr : uris) {
			Uri uri = Uri.parse(uriStr);
			DocumentFile doc = DocumentFile.fromSingleUri(activity, uri);
			// Uris that cannot be resolved or no longer exist are skipped silently, with no
			// message.
			if (doc == null || !doc.exists()) continue;
			String name = doc.getName();
			boolean match = false;
			// A missing display name becomes an empty string, which never ends with an extension,
			// so that document gets the wrong-file message.
			if (name == null) name = "";
			// Only the first supported extension is checked
			for (int i = 0; i < 1; i++) {
				if (name.toLowerCase(Locale.getDefault()).endsWith("." + SplitActivity.SUPPORTED_EXTENSIONS[i])) {
					match = true;
					break;
				}
			}
			if (match) {
				activity.loadFile(uriStr);
			} else {
				MessageDialog.showMessage(activity, activity.getString(R.string.prompt_wrong_file));
			}
		}
	}
}
