package app.filepicker;

import android.content.DialogInterface;
import android.util.SparseArray;

import app.io.ProgressDialogHelper;
import app.selection.FileSelection;

import java.io.File;
import java.util.ArrayList;

/**
 * Dismiss listener of two dialogs: 0 is LegacyFilePicker's multi-file chooser, where target is its
 * FilesCallback; 1 is the ProgressDialogHelper dialog, where nothing is done.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int listenerType;
    public final Object target;

    public DialogDismissListener(Object obj, int i) {
        this.listenerType = i;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.listenerType) {
            case 0:
                LegacyFilePicker.FilesCallback filesCallback = (LegacyFilePicker.FilesCallback) this.target;
                // Reads shared static state left by LegacyFilePicker, so the result reflects that
                // class's most recent dialog.
                FileSelection selection = LegacyFilePicker.selectionState;
                boolean hasSelection = false;
                if (selection != null) {
                    ArrayList arrayList = new ArrayList();
                    int i = 0;
                    while (true) {
                        SparseArray<?> sparseArray = selection.checkedItems;
                        if (i >= sparseArray.size()) {
                            break;
                        }
                        arrayList.add(sparseArray.valueAt(i));
                        i++;
                    }
                    if (arrayList.size() > 0) {
                        hasSelection = true;
                    }
                }
                // Without a checked selection, deliver the single file picked by a tap; checked
                // files were delivered by the done button.
                if (!hasSelection) {
                    ArrayList<File> arrayList2 = LegacyFilePicker.selectedFiles;
                    // Only an exact single-file selection is delivered; an empty or multi-file
                    // list is dropped silently.
                    if (arrayList2 != null && arrayList2.size() == 1) {
                        filesCallback.onFilesSelected(new ArrayList<>(arrayList2));
                        return;
                    }
                    return;
                }
                return;
            default:
                ((ProgressDialogHelper) this.target).getClass();
                return;
        }
    }
}
