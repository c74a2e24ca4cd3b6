/*
 * Filters document URI strings returned by the activity's FilePicker. Each one is resolved through
 * DocumentFile to read its display name, and the original URI string is kept when the document
 * exists and its lowercased name ends in a dot plus the first supported extension. Accepted URIs
 * are appended to AmrPickerActivity.selectedFiles, and then the adapter and the convert visibility
 * are refreshed. An empty result shows the wrong-file message.
 */
package app.player;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import grant.amr.to.mp3.AmrPickerActivity;
import grant.amr.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;

// Callback for the document URI picker
public final class AmrPickerUriCallback
        implements FilePicker.FolderResultListener {

    private final AmrPickerActivity activity;

    public AmrPickerUriCallback(AmrPickerActivity activity) {
        this.activity = activity;
    }
    // Callback with list of picked file URIs
    @Override
    public void onFilesSelected(ArrayList<String> files) {
        ArrayList<String> pathList = new ArrayList<>();
        for (String uriStr : files) {
            // fromSingleUri can return null, and exists() screens out URIs that no longer resolve;
            // both kinds are skipped without a message.
            DocumentFile doc = DocumentFile.fromSingleUri(activity,
                    Uri.parse(uriStr));
            if (doc != null && doc.exists()) {
                String name = doc.getName();
                // A null display name becomes empty, which can never end with the dotted
                // extension, so the entry is rejected instead of throwing.
                if (name == null) name = "";
                boolean valid = false;
                // Only the first supported extension is checked
                for (int j = 0; j < 1; j++) {
                    if (name.toLowerCase(Locale.getDefault())
                            .endsWith("." + AmrPickerActivity.SUPPORTED_EXTENSIONS[j])) {
                        valid = true;
                        break;
                    }
                }
                // The URI string itself is stored, not the display name.
                if (valid) pathList.add(uriStr);
            }
        }

        if (pathList.size() > 0) {
            activity.selectedFiles.addAll(pathList);
            activity.adapter.notifyDataSetChanged();
            activity.updateConvertVisibility();
        } else {
            MessageDialog.showMessage(activity,
                activity.getString(R.string.prompt_wrong_file));
        }
    }
}
