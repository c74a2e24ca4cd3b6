/*
 * Share button of an output card: the button hides, and 50 ms later it reappears and passes the
 * item's path, a file path or content Uri string, to FileActions.shareFile. While hidden, it takes
 * no further presses.
 */
package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.model.OutputItem;
import app.state.ActivityHolder;

public final class ShareItemClickListener implements View.OnClickListener {
    public final OutputItem item;

    public ShareItemClickListener(OutputItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);
                FileActions.shareFile(ActivityHolder.getInstance().activity, ShareItemClickListener.this.item.path);
            }
        }, 50);
    }
}
