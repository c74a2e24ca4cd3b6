/*
 * Handles a tap on a picker row's play control: the view is hidden and, 50 ms later, restored
 * before playback of the stored path starts, using the owner's activity rather than the one in
 * ActivityHolder.
 */
package app.adapter;

import android.view.View;

import app.share.FileActions;

public final class RecordingPlayClickListener implements View.OnClickListener {
    public final PickerAdapter owner;

    public final String path;

    public RecordingPlayClickListener(PickerAdapter owner_in, String path_in) {
        owner = owner_in;
        path = path_in;
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                FileActions.startMediaPlayer(owner.activity, path);
            }
        }, 50);
    }
}
