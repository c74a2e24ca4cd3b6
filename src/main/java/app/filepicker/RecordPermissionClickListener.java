package app.filepicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.karumi.dexter.Dexter;

import app.player.RecordDialogController;

import grant.amr.to.mp3.AmrActivity;

/**
 * Grant button handler for the record-permission prompt. It asks for RECORD_AUDIO and passes the
 * result to the controller.
 */
public final class RecordPermissionClickListener implements android.content.DialogInterface.OnClickListener {

    public final Activity activity;
    public final PermissionResultHandler callback;
    
    public RecordPermissionClickListener(AmrActivity activity, RecordDialogController callback) {
        this.activity = activity;
        this.callback = callback;
    }
    
    // @ grant-permission button 
    @Override
    public void onClick(DialogInterface dialog, int button) {
        /**
         * Dismisses the dialog and, on Marshmallow and above, requests the RECORD_AUDIO
         * permission using the Dexter library; the result is passed on to the callback.
         * On older versions nothing more is done.
         */
        dialog.dismiss();
        
        // Below Marshmallow, permissions are granted at install time, so the dialog only closes
        // and the controller is not notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withContext(activity)
                .withPermission(android.Manifest.permission.RECORD_AUDIO)
                .withListener(new AudioPermissionListener(callback)) 
                .check();
            
        }
    }
}
