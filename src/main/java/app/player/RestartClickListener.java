/*
 * Restart button of the recorder dialog. After the same 50 ms hide-and-show as the other buttons,
 * it leaves the reset itself to RecorderState.resetRecorder.
 */
package app.player;

import android.view.View;

public final class RestartClickListener implements View.OnClickListener {
    public final RecorderState owner;

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);
                RestartClickListener.this.owner.resetRecorder();
            }
        }, 50);
    }

    public RestartClickListener(RecorderState recorderState) {
        this.owner = recorderState;
    }
}
