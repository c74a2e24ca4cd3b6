package app.filepicker;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Custom listener to handle permission result using a callback.
 */
public final class CallbackPermissionListener implements PermissionListener {

    /**
     * Turns Dexter's single-permission result into a boolean PermissionCallback.
     */
    public final StoragePermissionHelper.PermissionCallback callback;

    public CallbackPermissionListener(StoragePermissionHelper.PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // Called when permission is denied
        callback.onPermissionResult(false);
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        // Called when permission is granted
        callback.onPermissionResult(true);
    }

    /**
     * Continues without showing another rationale, because the calling dialog has already
     * explained the reason.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        // Called when permission rationale should be shown
        token.continuePermissionRequest();
    }
}
