package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.state.ActivityHolder;

/**
 * Delayed step of StartClickListener: restores the view, then starts recording.
 */
public final class StartRunnable implements Runnable {
    public final View view;

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
        FileActions.openRingtoneLink(ActivityHolder.getInstance().activity);
    }

    public StartRunnable(View view) {
        this.view = view;
    }
}
