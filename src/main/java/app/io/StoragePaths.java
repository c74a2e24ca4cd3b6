/*
 * Works out storage paths once, when the class loads.
 */
package app.io;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

public final class StoragePaths {

    public static final String musicDirectory;

    static {
        File sdCard = null;
        // Each writable directory in the list replaces the one before, so the last match wins.
        for (String candidate : Arrays.asList("external_sd", "ext_sd", "external", "extSdCard")) {
            File dir = new File("/mnt/", candidate);
            if (dir.isDirectory() && dir.canWrite()) {
                sdCard = dir;
            }
        }
        File sdRoot = sdCard != null
                ? new File(sdCard.getAbsolutePath())
                : new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The resolved storage root is computed but not used
        sdRoot.getAbsolutePath();
        // musicDirectory is the absolute path of the public Music directory on primary external
        // storage.
        musicDirectory = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }
}
