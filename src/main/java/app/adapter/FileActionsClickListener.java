/*
 * Handles a tap on a document card in the URI branch: after the checks it hides the card and, 50
 * ms later, restores it and opens AmrListAdapter.showActionsDialog for the stored URI string.
 */
package app.adapter;

import android.view.View;

import app.state.ActivityHolder;

public final class FileActionsClickListener implements View.OnClickListener {
    public final AmrListAdapter host;

    public final String name;

    public final String uri;

    public FileActionsClickListener(AmrListAdapter host_in, String name_in, String uri_in) {
        host = host_in;
        name = name_in;
        uri = uri_in;
    }

    @Override
    public final void onClick(View view) {
        // A null name means the document gave no display name; such a card does nothing when
        // tapped.
        if (name == null) return;
        // In selection mode a card tap is ignored, so only the checkbox changes the row.
        if(ActivityHolder.getInstance().activity.selectionMode) return;
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                AmrListAdapter.showActionsDialog(host, uri);
            }
        }, 50);
    }
}
