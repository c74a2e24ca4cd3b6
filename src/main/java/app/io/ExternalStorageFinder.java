/*
 * Lists the root paths of storage volumes other than the primary external storage, taken from the
 * app's per-volume files directories.
 */
package app.io;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;

public final class ExternalStorageFinder {
    public static ArrayList<String> findExternalStorages(FragmentActivity activity) {
        ArrayList<String> externalStorages = new ArrayList<>();
        try {
            File[] allStorages = activity.getExternalFilesDirs(null);
            for (File storage : allStorages) {
                // A volume that is not mounted shows up as a null entry, so it is skipped.
                if (storage != null && storage.toString().contains("/Android/data")) {
                    // Cuts the path at "/Android/data", so
                    // "/storage/sdcard1/Android/data/pkg/files" becomes "/storage/sdcard1".
                    String physicalStorage = storage.getAbsolutePath()
                            .substring(0, storage.getAbsolutePath().indexOf("/Android/data"));
                    if (!physicalStorage.equals(Environment.getExternalStorageDirectory().toString())) {
                        externalStorages.add(physicalStorage);
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the roots found so far are still returned.
            e.printStackTrace();
        }
        return externalStorages;
    }
}
