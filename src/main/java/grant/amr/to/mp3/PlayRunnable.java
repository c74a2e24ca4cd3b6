/*
 * Runs 50 ms after a row's play button is tapped: it shows the button again and, if the captured
 * position still indexes selectedFiles, opens that entry in the media player; stale positions do
 * nothing.
 */
package grant.amr.to.mp3;

import android.view.View;

import app.share.FileActions;

public final class PlayRunnable implements Runnable {
    public final PlayClickListener listener;
    public final View view;

    public PlayRunnable(PlayClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
        if (listener.position <= listener.activity.selectedFiles.size() - 1) {
            FileActions.startMediaPlayer(listener.activity, listener.activity.selectedFiles.get(listener.position));
        }
    }
}
