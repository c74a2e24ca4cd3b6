/*
 * Handles a tap on the ringtone card on legacy API levels, hiding the card and handing a
 * LegacyRingtoneLinkRunnable to the card's own message queue, which restores the card and opens
 * the ringtone link.
 */
package app.adapter;

import android.view.View;

import app.state.ActivityHolder;

public final class LegacyRingtoneLinkClickListener implements View.OnClickListener {
    public final AmrListAdapter host;

    public LegacyRingtoneLinkClickListener(AmrListAdapter host_in) {
        host = host_in;
    }

    @Override
    public final void onClick(View view) {
        // Ignored in selection mode; otherwise the ringtone link opens 50 ms later.
        if(ActivityHolder.getInstance().activity.selectionMode) return;
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new LegacyRingtoneLinkRunnable(view), 50);
    }
}
