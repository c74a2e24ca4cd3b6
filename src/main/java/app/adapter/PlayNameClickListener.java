/*
 * Handles a tap on a document row's image by starting playback of the stored URI string after a 50
 * ms delay, with the image hidden until then.
 */
package app.adapter;

import android.view.View;

import app.state.ActivityHolder;
import app.share.FileActions;

public final class PlayNameClickListener implements View.OnClickListener {
    public final String name;

    public final String uri;

    public PlayNameClickListener(String name_in, String uri_in) {
        name = name_in;
        uri = uri_in;
    }

    @Override
    public final void onClick(View view) {
        // A null name means the document gave no display name; the tap is ignored and the image
        // stays visible.
        if (name == null) return;
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Restores the visibility hidden on click, then plays the URI.
                view.setVisibility(View.VISIBLE);
                FileActions.startMediaPlayer(ActivityHolder.getInstance().activity, uri);
            }
        }, 50);
    }
}
