package app.adapter;

import android.view.View;

import app.state.ActivityHolder;

/**
 * Opens the ringtone link unless the activity is in selection mode.
 */
public final class RingtoneLinkClickListener implements View.OnClickListener {
    public final AmrListAdapter owner;

    @Override
    public final void onClick(final View view) {
        // In selection mode presses are ignored so they do not open the link.
        if (ActivityHolder.getInstance().activity.selectionMode) {
            return;
        }

        // Hidden for 50 ms until RingtoneLinkRunnable shows it again; selection mode is not
        // checked a second time then.
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new RingtoneLinkRunnable(view), 50);
    }

    public RingtoneLinkClickListener(AmrListAdapter amrListAdapter) {
        this.owner = amrListAdapter;
    }
}
