/*
 * Adapts the chooser's chosen-item callback to a directory-path callback: it passes on the string
 * path with any file scheme removed and ignores the File argument.
 */
package app.filepicker;

import app.chooser.FilePickerDialog;

import java.io.File;

public final class PathCallbackAdapter implements FilePickerDialog.OnChosenListener {

    public final LegacyFilePicker.PathCallback callback;

    @Override
    public final void onChosen(String path, File file) {
        
        // strip the "file://" scheme so a plain path is reported
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        
        callback.onPathSelected(path);
    }
    
    public PathCallbackAdapter(LegacyFilePicker.PathCallback callback) {
        this.callback = callback;
    }
}
