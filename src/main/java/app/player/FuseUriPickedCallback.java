/*
 * Filters document URI strings from the activity's FilePicker for the merge list. Each one is
 * resolved with DocumentFile, and the original URI string is kept when the document exists and its
 * lowercased display name ends in a dot plus FuseActivity's first supported extension. Accepted
 * URIs are appended to selectedFiles and the list is rebuilt with populateList; if none pass, the
 * wrong-file message is shown.
 */
package app.player;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FilePicker;
import app.io.MessageDialog;
import grant.amr.to.mp3.FuseActivity;
import grant.amr.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;

// Callback for the document URI picker
public final class FuseUriPickedCallback
        implements FilePicker.FolderResultListener {

    private final FuseActivity activity;

    public FuseUriPickedCallback(FuseActivity activity) {
        this.activity = activity;
    }
    // Callback with list of picked file URIs
    @Override
    public void onFilesSelected(ArrayList<String> files) {
        ArrayList<String> pathList = new ArrayList<>();
        for (String uriStr : files) {
            // A null DocumentFile or one that no longer exists is skipped without a message.
            DocumentFile doc = DocumentFile.fromSingleUri(activity,
                    Uri.parse(uriStr));
            if (doc != null && doc.exists()) {
                String name = doc.getName();
                // A null name becomes empty, which cannot match the dotted extension, so the entry
                // is rejected rather than throwing.
                if (name == null) name = "";
                boolean valid = false;
                // Only the first supported extension is checked
                for (int j = 0; j < 1; j++) {
                    if (name.toLowerCase(Locale.getDefault())
                            .endsWith("." + FuseActivity.SUPPORTED_EXTENSIONS[j])) {
                        valid = true;
                        break;
                    }
                }
                if (valid) pathList.add(uriStr);
            }
        }

        if (pathList.size() > 0) {
            activity.selectedFiles.addAll(pathList);
            activity.populateList();
        } else {
            MessageDialog.showMessage(activity,
                activity.getString(R.string.prompt_wrong_file));
        }
    }
}
