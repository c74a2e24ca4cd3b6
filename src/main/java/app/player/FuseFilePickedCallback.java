/*
 * Takes File objects from the legacy picker for FuseActivity and keeps the absolute paths whose
 * lowercased form ends in a dot plus FuseActivity's first supported extension. Accepted paths are
 * appended to the activity's selectedFiles, and the list is rebuilt through populateList. If none
 * match, the wrong-file message is shown and the list is left as it is. FusePermissionCallback
 * creates it on legacy API levels.
 */
package app.player;

import app.io.MessageDialog;
import app.filepicker.LegacyFilePicker;
import grant.amr.to.mp3.FuseActivity;
import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

// Callback for the legacy file picker
public final class FuseFilePickedCallback implements LegacyFilePicker.FilesCallback {

    private final FuseActivity activity;

    public FuseFilePickedCallback(FuseActivity activity) {
        this.activity = activity;
    }
    // Callback with list of picked files
    @Override
    public void onFilesSelected(ArrayList<File> files) {
        // A null list returns silently, with no message.
        if (files == null) return;

        ArrayList<String> pathList = new ArrayList<>();
        for (File f : files) {
            boolean valid = false;
            // Only the first supported extension is checked
            for (int j = 0; j < 1; j++) {
                if (f.getAbsolutePath()
                        .toLowerCase(Locale.getDefault())
                        .endsWith("." + FuseActivity.SUPPORTED_EXTENSIONS[j])) {
                    valid = true;
                    break;
                }
            }
            if (valid) pathList.add(f.getAbsolutePath());
        }

        if (pathList.size() > 0) {
            activity.selectedFiles.addAll(pathList);
            // populateList runs after addAll so that the rebuilt list includes the new paths.
            activity.populateList();
        } else {
            MessageDialog.showMessage(activity,
                activity.getString(R.string.prompt_wrong_file));
        }
    }
}
