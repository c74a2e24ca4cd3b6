/*
 * Handles a tap on a file card in the legacy path branch: unless selection mode is on, it hides
 * the card and, 50 ms later, restores it and opens AmrListAdapter.showActionsDialog for the stored
 * path. Unlike the URI variant there is no null check, since the path comes from a non-null list
 * entry.
 */
package app.adapter;

import android.view.View;

import app.state.ActivityHolder;

public final class PathActionsClickListener implements View.OnClickListener {
    public final AmrListAdapter host;

    public final String path;

    public PathActionsClickListener(AmrListAdapter host_in, String path_in) {
        host = host_in;
        path = path_in;
    }

    @Override
    public final void onClick(View view) {
        if(ActivityHolder.getInstance().activity.selectionMode) return;
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                AmrListAdapter.showActionsDialog(host, path);
            }
        }, 50);
    }
}
