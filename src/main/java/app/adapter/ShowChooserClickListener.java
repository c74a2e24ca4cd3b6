package app.adapter;

import android.view.View;


import app.state.ActivityHolder;

public final class ShowChooserClickListener implements View.OnClickListener {
    public final AmrListAdapter host;

    public ShowChooserClickListener(AmrListAdapter host_in) {
        host = host_in;
    }

    @Override
    public final void onClick(View view) {
        // Ignored in selection mode; otherwise the chooser opens 50 ms later.
        if(ActivityHolder.getInstance().activity.selectionMode) return;
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new ShowChooserRunnable(view), 50);
    }
}
