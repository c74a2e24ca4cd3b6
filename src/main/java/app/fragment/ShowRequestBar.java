package app.fragment;

import android.view.View;

/**
 * Runnable that makes the fragment's root view visible again and then re-checks the request bar.
 */
public final class ShowRequestBar implements Runnable {
    public final OutputFragment fragment;

    public ShowRequestBar(OutputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        //show the fragment view and update the request bar
        fragment.rootView.setVisibility(View.VISIBLE);
        fragment.updateRequestBar();
    }
}
