/*
 * Handles a folder chosen in FilePicker's tree picker. A writable folder becomes the owner's
 * selectedPath, is shown as .../Name/, and is cached under CACHE_SELECTED_STORAGE_URI, so the next
 * showConvertDialog restores it. A folder that cannot be written leaves the selection unchanged
 * and shows a message.
 */
package app.convert;

import android.net.Uri;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import app.io.PrefsHelper;

import grant.amr.to.mp3.R;

public final class StorageFolderListener implements FilePicker.UriResultListener {

    public final ConvertDialog owner;

    @Override
    public void onUriSelected(Uri uri) {
        DocumentFile document = DocumentFile.fromTreeUri(owner.activity, uri);
        // Writability is checked before anything is stored, so an unusable folder is never saved.
        if (document.canWrite()) {
            owner.selectedPath = uri.toString();
            // The label is updated only if the dialog exists, but the preference is written either
            // way.
            if (owner.dialog != null) {
                ((TextView) owner.dialog.findViewById(R.id.selected_picture_path)).setText(".../" + document.getName() + "/");
            }
            PrefsHelper.putStringPref(owner.activity, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
        } else {
            MessageDialog.showMessage(owner.activity, owner.activity.getString(R.string.app_name) + " " + owner.activity.getString(R.string.prompt_cannot_save_to_folder));
        }
    }

    public StorageFolderListener(ConvertDialog owner) {
        this.owner = owner;
    }
}
