/*
 * Recorder button handler: hides the tapped view, then hands off to RecorderStartRunnable 50 ms
 * later.
 */
package grant.amr.to.mp3;

import android.view.View;

public final class RecorderClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new RecorderStartRunnable(view), 50);
    }
}
