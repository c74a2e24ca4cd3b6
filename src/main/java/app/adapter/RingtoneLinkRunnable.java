package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.state.ActivityHolder;

/**
 * Delayed step of RingtoneLinkClickListener: restores the view, then opens the ringtone link.
 */
public final class RingtoneLinkRunnable implements Runnable {
    public final View view;

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
        // The activity is looked up when this runs, 50 ms after the click.
        FileActions.openRingtoneLink(ActivityHolder.getInstance().activity);
    }

    public RingtoneLinkRunnable(View view) {
        this.view = view;
    }
}
