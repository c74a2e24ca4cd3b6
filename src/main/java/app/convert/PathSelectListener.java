/*
 * Receives a folder path from LegacyFilePicker for a CutSettingsDialog: it becomes selectedPath,
 * appears in the label when the dialog exists, and is saved under the key showDialog checks on its
 * next opening.
 */
package app.convert;

import android.widget.TextView;

import app.filepicker.LegacyFilePicker;
import app.io.PrefsHelper;

import grant.amr.to.mp3.R;

public final class PathSelectListener implements LegacyFilePicker.PathCallback {
    
    public final CutSettingsDialog owner;

    public PathSelectListener(CutSettingsDialog owner) {
        this.owner = owner;
    }
    @Override
    public void onPathSelected(String path) {
        owner.selectedPath = path;
        if (owner.dialog != null) {
            ((TextView) owner.dialog.findViewById(R.id.selected_picture_path)).setText(owner.selectedPath);
        }
        PrefsHelper.putStringPref(owner.context, "CACHE_SELECTED_STORAGE_URI", owner.selectedPath);
    }
}
