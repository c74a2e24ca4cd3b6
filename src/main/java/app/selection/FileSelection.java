package app.selection;

import android.util.SparseArray;

import java.io.File;

/**
 * The files checked in a multi-select chooser, keyed by the hash of their absolute path.
 */
public final class FileSelection {
    public final SparseArray<File> checkedItems = new SparseArray<>();

    /**
     * Checks the file, or unchecks it when it is already checked. Returns whether it is checked
     * now.
     */
    public boolean toggle(File file) {
        // The same path always gives the same key, so toggling one file twice leaves it unchecked.
        int key = file.getAbsolutePath().hashCode();
        // get() returns null for an absent key, so any non-null value means the file is checked.
        if (checkedItems.get(key) != null) {
            checkedItems.remove(key);
            return false;
        }
        checkedItems.put(key, file);
        return true;
    }

    public boolean isChecked(File file) {
        return checkedItems.get(file.getAbsolutePath().hashCode()) != null;
    }
}
