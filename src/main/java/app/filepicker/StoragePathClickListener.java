package app.filepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

public final class StoragePathClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final FilePicker2.FilesCallback callback;
    public final int mode;
    public final String path;

    public StoragePathClickListener(int i, AppCompatActivity appCompatActivity, FilePicker2.FilesCallback filesCallback, String str) {
        this.mode = i;
        this.activity = appCompatActivity;
        this.callback = filesCallback;
        this.path = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        FilePicker2.FilesCallback filesCallback = this.callback;
        int i2 = this.mode;
        // Position 0 browses from the external storage root; position 1 browses from the path
        // supplied to the constructor.
        if (i != 0) {
            if (i == 1) {
                String str = this.path;
                // mode 1 opens a single-file dialog and mode 2 a multi-file dialog; any other mode
                // only dismisses.
                if (i2 == 1) {
                    FilePicker2.showFileDialog(activity, str, filesCallback);
                } else if (i2 == 2) {
                    FilePicker2.showMultiFileDialog(activity, str, filesCallback);
                }
            }
        } else if (i2 == 1) {
            FilePicker2.showFileDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), filesCallback);
        } else if (i2 == 2) {
            FilePicker2.showMultiFileDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), filesCallback);
        }
        dialogInterface.dismiss();
    }
}
