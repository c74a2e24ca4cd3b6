package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.state.ActivityHolder;

/**
 * Shows the view again, then opens the ringtone link from the held activity.
 */
public final class LegacyRingtoneLinkRunnable implements Runnable {
    public final View view;

    public LegacyRingtoneLinkRunnable(View view_in) {
        view = view_in;
    }

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
        // The activity is read when this runs, not when the click arrived.
        FileActions.openRingtoneLink(ActivityHolder.getInstance().activity);
    }
}
