package app.filepicker;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Passes the Dexter result for RECORD_AUDIO to the controller as true or false.
 */
public final class AudioPermissionListener implements PermissionListener {

    public final PermissionResultHandler callback;
    
    public AudioPermissionListener(PermissionResultHandler callback) {
        this.callback = callback;
    }
    
    /**
     * Called when a permission request has been denied by the user.
     * Tells the controller that the permission was not granted.
     *
     * @param permissionDeniedResponse Information about the denied permission request.
     */

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        callback.showRecordDialog(false);
    }
    
    /**
     * Called when a permission request has been granted by the user.
     * Tells the controller that the permission was granted.
     *
     * @param permissionGrantedResponse Information about the granted permission request.
     */

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        callback.showRecordDialog(true);
    }

    /**
     * Called when the system determines a rationale should be shown to the user.

     * @param request The PermissionRequest that requires rationale.
     * @param token The PermissionToken that can be used to continue or reject the
     * permission request.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        // continue the request without showing a rationale
        token.continuePermissionRequest();
    }
}
