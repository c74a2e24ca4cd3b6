/*
 * Performs one once-per-second tick on the UI thread. While recording it counts recorded seconds,
 * and during playback it counts played seconds. When the player reports it is no longer playing,
 * it ends playback.
 */
package app.player;

import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.filepicker.FileUtils;
import grant.amr.to.mp3.R;

public final class RecordTimerUpdater implements Runnable {
	public final RecorderState recorder;

	public RecordTimerUpdater(RecorderState r) {
		this.recorder = r;
	}

	@Override
	public void run() {
		// Recording is checked first, so a tick counts toward recordSeconds and never playSeconds
		// while both flags are set.
		if (recorder.recording) {
			if (recorder.recorder != null) {
				recorder.recordSeconds++;
				if (recorder.dialog != null) {
					((TextView) recorder.dialog.findViewById(R.id.timer))
							.setText(FileUtils.formatDuration(recorder.recordSeconds));
				}
			}
		} else if (recorder.playing) {
			if (recorder.player != null) {
				// A player that is no longer playing means playback ended. The timer is reset to
				// "00:00:00", the play icon returns, and the timer is cancelled.
				if (recorder.player.isPlaying()) {
					recorder.playSeconds++;
					if (recorder.dialog != null) {
						((TextView) recorder.dialog.findViewById(R.id.timer))
								.setText(FileUtils.formatDuration(recorder.playSeconds));
					}
				} else {
					recorder.playing = false;
					recorder.playSeconds = 0;
					if (recorder.dialog != null) {
						((TextView) recorder.dialog.findViewById(R.id.timer))
								.setText("00:00:00");
						((FloatingActionButton)
								recorder.dialog.findViewById(R.id.play))
								.setImageResource(R.drawable.play);
					}
					recorder.stopTimer();
				}
			}
		}
	}
}
