/*
 * Applies a folder chosen through the tree-URI picker to the merge settings dialog. A writable
 * folder becomes the output path as its URI string, is shown as .../name/ while the dialog is
 * open, and is cached in preferences. A folder that cannot be written only produces a message
 * starting with the app name.
 */
package app.convert;

import android.net.Uri;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import app.io.PrefsHelper;

import grant.amr.to.mp3.R;

public final class TreeUriListener implements FilePicker.UriResultListener
{
	public final FuseSettingsDialog owner;
	@Override
	public final void onUriSelected(Uri uri) {
		DocumentFile docFile = DocumentFile.fromTreeUri(owner.context, uri);
		if (docFile.canWrite()) {
			owner.selectedPath = uri.toString();
			if (owner.dialog != null) {
				((TextView)owner.dialog.findViewById(R.id.selected_picture_path)).setText(new StringBuilder().append(".../").append(docFile.getName()).append("/").toString());
			}
			// FuseSettingsDialog.show reads this key back on newer API levels, after first
			// checking that the URI permission is still persisted.
			PrefsHelper.putStringPref(owner.context, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
		} else {
			MessageDialog.showMessage(owner.context, new StringBuilder().append(owner.context.getString(R.string.app_name)).append(" ").append(owner.context.getString(R.string.prompt_cannot_save_to_folder)).toString());
		}
	}

	public TreeUriListener(FuseSettingsDialog owner) {
		this.owner = owner;
	}
}
