package app.adapter;

import android.view.View;

import androidx.appcompat.graphics.drawable.a_2;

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
        // A null name means the DocumentFile had no readable name, so the click does nothing.
        if (name == null) return;
        a_2.c(view, 4).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Restores the visibility that a_2.c changed, then plays the URI.
                view.setVisibility(0);
                FileActions.startMediaPlayer(ActivityHolder.getInstance().activity, uri);
            }
        }, 50);
    }
}
