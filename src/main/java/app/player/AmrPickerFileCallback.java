/*
 * Takes File objects from the legacy picker and keeps the absolute paths whose lowercased form
 * ends in a dot plus the first entry of AmrPickerActivity.SUPPORTED_EXTENSIONS. Accepted paths are
 * appended to the activity's selectedFiles, and then the list adapter and the convert control's
 * visibility are refreshed. When nothing matches, the wrong-file message is shown instead.
 * AmrPickerPermissionCallback creates it on legacy API levels.
 */
package app.player;

import app.filepicker.LegacyFilePicker;
import app.io.MessageDialog;
import grant.amr.to.mp3.AmrPickerActivity;
import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

// Callback for the legacy file picker
public final class AmrPickerFileCallback implements LegacyFilePicker.FilesCallback {

    private final AmrPickerActivity activity;

    public AmrPickerFileCallback(AmrPickerActivity activity) {
        this.activity = activity;
    }
    // Callback with list of picked files
    @Override
    public void onFilesSelected(ArrayList<File> files) {
        // A null list returns silently, with no message and no change to the activity.
        if (files == null) return;

        ArrayList<String> pathList = new ArrayList<>();
        for (File f : files) {
            boolean valid = false;
            // Only the first supported extension is checked
            for (int j = 0; j < 1; j++) {
                // The path is lowercased with the default locale, so a name ending in an uppercase
                // form of the extension still matches, provided the array entry is lowercase.
                if (f.getAbsolutePath()
                        .toLowerCase(Locale.getDefault())
                        .endsWith("." + AmrPickerActivity.SUPPORTED_EXTENSIONS[j])) {
                    valid = true;
                    break;
                }
            }
            if (valid) pathList.add(f.getAbsolutePath());
        }

        // The activity list is touched only when at least one file passed. The adapter is notified
        // after addAll so the view shows the new rows.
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
