package grant.amr.to.mp3;

import android.view.View;

import androidx.appcompat.graphics.drawable.a_2;

public final class RecorderClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
        // Posts the recorder start 50 ms after the tap, the same delay as the other action
        // buttons.
        a_2.c(view, 4).postDelayed(new RecorderStartRunnable(view), 50);
    }
}
