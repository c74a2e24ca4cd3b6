/*
 * Dialog button handler for MediaPlayerActivity: it dismisses the dialog and then finishes the
 * activity, whichever button index was pressed.
 */
package app.player;

import android.content.DialogInterface;

import grant.amr.to.mp3.MediaPlayerActivity;

// Dialog button listener that dismisses and finishes the activity
public final class MediaPlayerFinishListener implements DialogInterface.OnClickListener {

    private final MediaPlayerActivity activity;

    public MediaPlayerFinishListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
