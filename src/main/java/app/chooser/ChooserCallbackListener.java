package app.chooser;

import android.content.DialogInterface;

import app.filepicker.LegacyFilePicker;

import java.io.File;
import java.util.ArrayList;

/**
 * The done button of LegacyFilePicker's multi-file chooser: hands the files picked so far to the
 * callback.
 */
public final class ChooserCallbackListener implements DialogInterface.OnClickListener {
    public final LegacyFilePicker.FilesCallback callback;

    public ChooserCallbackListener(LegacyFilePicker.FilesCallback callback) {
        this.callback = callback;
    }

    /**
     * The dialog and which are ignored. The callback gets only the files, in the order
     * selectedFiles holds them.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A copy, because the next chooser empties the shared list.
        callback.onFilesSelected(new ArrayList<File>(LegacyFilePicker.selectedFiles));
    }
}
