package app.filepicker;

import android.content.DialogInterface;

public final class StorageOptionClickListener implements DialogInterface.OnClickListener {
    public final String mimeType;
    public final FilePicker picker;
    public final int pickMode;

    public StorageOptionClickListener(FilePicker filePicker, int pickMode) {
        this.picker = filePicker;
        this.pickMode = pickMode;
        this.mimeType = "*/*";
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Index 0 opens with no chosen volume, while indexes 1 to 3 open volumes 1 to 3 as chosen.
        // Higher indexes only dismiss.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        picker.launchFilePicker(3, pickMode, mimeType, true);
                    }
                } else {
                    picker.launchFilePicker(2, pickMode, mimeType, true);
                }
            } else {
                picker.launchFilePicker(1, pickMode, mimeType, true);
            }
        } else {
            picker.launchFilePicker(1, pickMode, mimeType, false);
        }
        dialogInterface.dismiss();
    }
}
