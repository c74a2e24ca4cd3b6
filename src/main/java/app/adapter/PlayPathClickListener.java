/*
 * Handles a tap on a legacy file row's image: the image is hidden and, 50 ms later, restored
 * before playback of the stored path starts through the held activity.
 */
package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.state.ActivityHolder;

public final class PlayPathClickListener implements View.OnClickListener {
    public final String path;

    public PlayPathClickListener(String path_in) {
        path = path_in;
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                FileActions.startMediaPlayer(ActivityHolder.getInstance().activity, path);
            }
        }, 50);
    }
}
