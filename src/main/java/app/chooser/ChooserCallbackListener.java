package app.chooser;

import android.content.DialogInterface;

import app.filepicker.FilePicker2;

import java.io.File;
import java.util.ArrayList;

/**
 * The done button of FilePicker2's multi-file chooser: hands the files picked so far to the
 * callback.
 */
public final class ChooserCallbackListener implements DialogInterface.OnClickListener {
    public final FilePicker2.FilesCallback callback;

    public ChooserCallbackListener(FilePicker2.FilesCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A copy, because the next chooser empties the shared list.
        callback.onFilesSelected(new ArrayList<File>(FilePicker2.selectedFiles));
    }
}
