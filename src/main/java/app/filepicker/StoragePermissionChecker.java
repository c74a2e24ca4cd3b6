/*
 * Returns the activity's current grant status for external storage writing, as a PackageManager
 * permission constant.
 */
package app.filepicker;

import android.app.Activity;

public final class StoragePermissionChecker {

    public static int checkWriteStoragePermission(Activity activity) {
        return activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
