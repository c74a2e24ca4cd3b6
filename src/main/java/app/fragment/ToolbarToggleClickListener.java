/*
 * Click handler that hides the clicked view, then 50 ms later on the view's message queue shows it
 * again, hides the directory fragment's toolbar holder and rebuilds that fragment's list from
 * shared state.
 */
package app.fragment;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import grant.amr.to.mp3.R;

public final class ToolbarToggleClickListener implements View.OnClickListener{

    public final DirectoryFragment directoryFragment;

    public ToolbarToggleClickListener(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public final void run() {
                view.setVisibility(View.VISIBLE);
                ((AppBarLayout) directoryFragment.rootView.findViewById(R.id.toolbar_holder)).setVisibility(View.GONE);
                directoryFragment.updateList();
            }
        }, 50L);
    }
}
