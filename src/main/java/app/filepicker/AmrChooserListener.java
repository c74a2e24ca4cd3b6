package app.filepicker;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import app.chooser.FilePickerDialog;

/**
 * Two parts of FilePicker2's multi-file chooser, picked by the number given: 8 is the file filter
 * (folders and .amr files), 9 the chosen listener (adds the picked file to
 * FilePicker2.selectedFiles, or removes it when it is already there).
 */
public final class AmrChooserListener implements FileFilter, FilePickerDialog.OnChosenListener {
    /**
     * kind only says which of the two roles the caller wants; one object can serve both.
     */
    public AmrChooserListener(int kind) {
    }

    @Override
    public final boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(".amr");
    }

    @Override
    public final void onChosen(String path, File file) {
        if (FilePicker2.selectedFiles.contains(file)) {
            FilePicker2.selectedFiles.remove(file);
        } else {
            FilePicker2.selectedFiles.add(file);
        }
    }
}
