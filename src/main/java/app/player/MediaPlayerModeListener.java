package app.player;

import android.content.DialogInterface;

import grant.amr.to.mp3.MediaPlayerActivity;

// Dialog button listener that dismisses and runs the action for the current media type
public final class MediaPlayerModeListener implements DialogInterface.OnClickListener {

    private final MediaPlayerActivity activity;

    public MediaPlayerModeListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // mediaType 1 opens the audio store page; any other value opens the video one.
        if (activity.mediaType == 1) {
            MediaPlayerActivity.openAudioPlayerStore(activity);
        } else {
            MediaPlayerActivity.openVideoPlayerStore(activity);
        }
    }
}
