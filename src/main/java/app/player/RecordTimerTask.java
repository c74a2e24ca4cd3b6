/*
 * Runs on the Timer's own thread, which startTimer schedules once per second. It only hands
 * RecordTimerUpdater to the UI thread, so every view change happens there.
 */
package app.player;

import java.util.TimerTask;

import app.state.ActivityHolder;

public final class RecordTimerTask extends TimerTask {
	public final RecorderState recorder;
	public RecordTimerTask(RecorderState r) { this.recorder = r; }
	@Override
	public void run() {
		ActivityHolder.getInstance().activity.runOnUiThread(new RecordTimerUpdater(recorder));
	}
}
