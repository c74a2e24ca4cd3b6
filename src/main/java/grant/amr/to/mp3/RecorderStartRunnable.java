/*
 * Delayed step of the recorder button: makes the button visible again, then asks for storage
 * permission on the shared activity, passing a RecordDialogController built on a fresh
 * RecorderState.
 */
package grant.amr.to.mp3;

import android.view.View;

import app.player.RecordDialogController;
import app.player.RecorderState;

import app.state.ActivityHolder;

import app.filepicker.StoragePermissionHelper;

public final class RecorderStartRunnable implements Runnable {
    public final View view;

    public RecorderStartRunnable(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
        StoragePermissionHelper.requestStoragePermission(ActivityHolder.getInstance().activity, new RecordDialogController(new RecorderState()));
    }
}
