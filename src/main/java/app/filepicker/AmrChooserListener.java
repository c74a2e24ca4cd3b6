package app.filepicker;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import app.chooser.FilePickerDialog;

/**
 * Two parts of LegacyFilePicker's multi-file chooser: the file filter (folders and .amr files)
 * and the chosen listener (adds the picked file to
 * LegacyFilePicker.selectedFiles, or removes it when it is already there).
 */
public final class AmrChooserListener implements FileFilter, FilePickerDialog.OnChosenListener {
    /**
     * kind is not used; one object serves as filter and as chosen listener alike.
     */
    public AmrChooserListener(int kind) {
    }

    @Override
    public final boolean accept(File file) {
        // Directories are always accepted so the user can browse into them. Lowering with
        // Locale.ROOT makes "CLIP.AMR" match as well, whatever the device locale.
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(".amr");
    }

    @Override
    public final void onChosen(String path, File file) {
        // Picking the same file a second time unselects it, so each file is in the list at most
        // once.
        if (LegacyFilePicker.selectedFiles.contains(file)) {
            LegacyFilePicker.selectedFiles.remove(file);
        } else {
            LegacyFilePicker.selectedFiles.add(file);
        }
    }
}
