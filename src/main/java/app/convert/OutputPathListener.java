/*
 * Receives a folder path from LegacyFilePicker for a FuseSettingsDialog, stores it as
 * selectedPath, shows it in the path label when the dialog reference is set, and saves it under
 * CACHE_SELECTED_STORAGE_URI.
 */
package app.convert;

import android.widget.TextView;

import app.filepicker.LegacyFilePicker;
import app.io.PrefsHelper;

import grant.amr.to.mp3.R;

public final class OutputPathListener implements LegacyFilePicker.PathCallback {
    public final FuseSettingsDialog owner;

    public OutputPathListener(FuseSettingsDialog fuseSettingsDialog) {
        this.owner = fuseSettingsDialog;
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
