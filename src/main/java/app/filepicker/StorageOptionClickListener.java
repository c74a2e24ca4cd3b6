package app.filepicker;

import android.content.DialogInterface;

public final class StorageOptionClickListener implements DialogInterface.OnClickListener {
    public final String mimeType;
    public final FilePicker picker;
    public final int requestCode;

    public StorageOptionClickListener(FilePicker filePicker, int i) {
        this.picker = filePicker;
        this.requestCode = i;
        // The MIME type is fixed, so every file type can be picked.
        this.mimeType = "*/*";
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String str = this.mimeType;
        int i2 = this.requestCode;
        FilePicker filePicker = this.picker;
        // Position 0 opens without an initial location; positions 1 to 3 pass the matching volume
        // number to the resolver.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        this.picker.launchFilePicker(3, i2, str, true);
                    }
                } else {
                    filePicker.launchFilePicker(2, i2, str, true);
                }
            } else {
                filePicker.launchFilePicker(1, i2, str, true);
            }
        } else {
            filePicker.launchFilePicker(1, i2, str, false);
        }
        dialogInterface.dismiss();
    }
}
