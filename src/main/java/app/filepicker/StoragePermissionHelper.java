package app.filepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.karumi.dexter.Dexter;

import grant.amr.to.mp3.R;

/**
 * Utility class to request storage permissions in different API levels.
 */
public final class StoragePermissionHelper {

    /**
     * Set on each requestStoragePermission call and read later by the grant button on API 33 and
     * above.
     */
    public static String mediaPermission = "";
    public static String mediaPermissionRequest = "";

    public static boolean hasPersistedUriPermission(Context context, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        
        // Both read and write grants must be persisted for the exact same URI. A grant on a parent
        // tree does not count.
        for (UriPermission persistedPermission : contentResolver.getPersistedUriPermissions()) {
            // Check if the persisted permission matches the URI and has both read and write permissions.
            if (persistedPermission.getUri().equals(uri) &&
                persistedPermission.isReadPermission() &&
                persistedPermission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }
    
    // callback interface for permission results
    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    /**
     * Requests media permission from user.
     * Shows an explanation dialog if the permission is not granted yet.
     * Reports success if it is already granted.
     */
    public static void requestStoragePermission(Activity activity, PermissionCallback callback) {
    
        mediaPermission        = android.Manifest.permission.READ_MEDIA_AUDIO;
        mediaPermissionRequest = android.Manifest.permission.READ_MEDIA_AUDIO;
        
        boolean mediaPermissionGranted = false;
        int sdkInt = Build.VERSION.SDK_INT;
        
        if (sdkInt >= Build.VERSION_CODES.M) {
        
            // API 23–32 check WRITE_EXTERNAL_STORAGE, and API 33 and above check READ_MEDIA_AUDIO.
            // No level falls between the two ranges.
            if (sdkInt <= Build.VERSION_CODES.S_V2) {
                mediaPermissionGranted = (StoragePermissionChecker.checkWriteStoragePermission(activity) == PackageManager.PERMISSION_GRANTED);
            } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                mediaPermissionGranted = (activity.checkSelfPermission(mediaPermission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        
        if (mediaPermissionGranted) {
            // permission already granted
            callback.onPermissionResult(true);
        } else { // permission not granted
        
            if (sdkInt < Build.VERSION_CODES.M) {
            
                // pre-Marshmallow auto-grants permissions
                callback.onPermissionResult(true);
            } else if (sdkInt <= Build.VERSION_CODES.S_V2) {
            
                // show permission rationale dialog
                showPermissionRationale(activity, callback);
            } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            
                // show rationale for newer APIs
                showPermissionRationale(activity, callback);
            }
        }
    }
    
    /**
     * Shows a rationale dialog explaining media permission need.
     */
    public static void showPermissionRationale(Activity activity, PermissionCallback callback) {
        // Not cancelable, so the callback is always called once through one of the two buttons.
        new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(R.string.prompt_storage_access_title)
            .setMessage(R.string.prompt_storage_access)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    callback.onPermissionResult(false);
                }
            })
            .setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    /**
                     * If the user selects "Grant", request the storage permission using Dexter library.
                     */
                    dialog.dismiss();
                    
                    // The same API split as requestStoragePermission, so the permission requested
                    // matches the one that was checked.
                    int sdkInt = Build.VERSION.SDK_INT;
                    
                    if (sdkInt <= Build.VERSION_CODES.S_V2) {
                    
                        // attach the listener to the permission check
                        Dexter.withContext(activity)
                            .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new CallbackPermissionListener(callback))
                            .check();
                    } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {

                        // android 13 requires this permission request
                        Dexter.withContext(activity)
                            .withPermission(mediaPermissionRequest)
                            .withListener(new CallbackPermissionListener(callback))
                            .check();
                    }
                }
            })
            .create()
            .show();
    }

}
