/*
 * Handles the tree URI that the SAF folder picker returns for a CutSettingsDialog. A writable
 * folder becomes the dialog's selectedPath, its label shows .../name/, and the URI is saved under
 * the key showDialog reads on its next opening. A folder that cannot be written only produces an
 * error message.
 */
package app.convert;

import android.net.Uri;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import app.io.PrefsHelper;

import grant.amr.to.mp3.R;

public final class FolderPickListener implements FilePicker.UriResultListener {
    
    public final CutSettingsDialog owner;

    public FolderPickListener(CutSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onUriSelected(Uri uri) {
        DocumentFile treeRoot = DocumentFile.fromTreeUri(owner.context, uri);

        // canWrite is checked first, so a folder that cannot be written never replaces the current
        // choice.
        if (treeRoot.canWrite()) {
            owner.selectedPath = uri.toString();
            if (owner.dialog != null) {
                ((TextView) owner.dialog.findViewById(R.id.selected_picture_path))
                        .setText(".../" + treeRoot.getName() + "/");
            }
            PrefsHelper.putStringPref(owner.context, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
        } else {
            MessageDialog.showMessage(
                    owner.context,
                    owner.context.getString(R.string.app_name) + " " +
                            owner.context.getString(R.string.prompt_cannot_save_to_folder)
            );
        }
    }
}
