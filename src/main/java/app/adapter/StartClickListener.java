package app.adapter;

import android.view.View;

import app.state.ActivityHolder;

/**
 * Opens the recorder unless the activity is in selection mode.
 */
public final class StartClickListener implements View.OnClickListener {
    public final AmrListAdapter owner;

    @Override
    public final void onClick(final View view) {
        // In selection mode presses are ignored so they do not start recording.
        if (ActivityHolder.getInstance().activity.selectionMode) {
            return;
        }

        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new StartRunnable(view), 50);
    }

    public StartClickListener(AmrListAdapter amrListAdapter) {
        this.owner = amrListAdapter;
    }
}
