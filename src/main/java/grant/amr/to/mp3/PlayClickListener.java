package grant.amr.to.mp3;

import android.os.Handler;
import android.view.View;

/**
 * Hides the view briefly, then plays the file at the given position.
 */
public final class PlayClickListener implements View.OnClickListener {
    public final FuseActivity activity;
    public final int position;

    public PlayClickListener(FuseActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Hidden for 50 ms as press feedback, restored by PlayRunnable.
        view.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new PlayRunnable(this, view), 50);
    }
}
