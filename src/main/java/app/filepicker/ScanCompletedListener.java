/*
 * Media scanner completion callback that ignores both the scanned path and the URI it produced.
 */
package app.filepicker;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    
    @Override
    public void onScanCompleted(String path, Uri uri) {
        // do nothing
    }
    
    public ScanCompletedListener() {}
}
