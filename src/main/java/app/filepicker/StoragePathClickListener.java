/*
 * Handles a two-option dialog that opens one of LegacyFilePicker's file dialogs. Option 0 starts
 * at the external storage directory and option 1 starts at the path given at construction. Mode 1
 * opens the single-file dialog and mode 2 opens the multi-file dialog; any other mode or option
 * only dismisses.
 */
package app.filepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

public final class StoragePathClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final LegacyFilePicker.FilesCallback callback;
    public final int mode;
    public final String path;

    public StoragePathClickListener(int mode, AppCompatActivity activity, LegacyFilePicker.FilesCallback callback, String path) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        LegacyFilePicker.FilesCallback filesCallback = this.callback;
        int i2 = this.mode;
        // The same callback is passed on in every case, so whichever dialog opens reports to the
        // caller's FilesCallback.
        if (i != 0) {
            if (i == 1) {
                String str = this.path;
                if (i2 == 1) {
                    LegacyFilePicker.showFileDialog(activity, str, filesCallback);
                } else if (i2 == 2) {
                    LegacyFilePicker.showMultiFileDialog(activity, str, filesCallback);
                }
            }
        } else if (i2 == 1) {
            LegacyFilePicker.showFileDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), filesCallback);
        } else if (i2 == 2) {
            LegacyFilePicker.showMultiFileDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), filesCallback);
        }
        dialogInterface.dismiss();
    }
}
