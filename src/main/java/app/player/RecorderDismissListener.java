/*
 * Cleans up when the recorder dialog closes. It stops the timer, stops an active recording, and
 * stops and releases the player. It then refreshes the activity's file list and shows an
 * interstitial if an ad manager exists.
 */
package app.player;

import android.content.DialogInterface;

import ads.AdBannerManager;
import app.state.ActivityHolder;

public final class RecorderDismissListener implements DialogInterface.OnDismissListener {
	public final RecorderState recorder;
	public RecorderDismissListener(RecorderState r) { this.recorder = r; }
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing dialog first makes any tick that is already queued skip its view updates, since
		// RecordTimerUpdater checks for a null dialog.
		recorder.dialog = null;
		recorder.stopTimer();
		if (recorder.recorder != null && recorder.recording) {
			try {
				recorder.recorder.stopRecording();
				// The recorder is dropped only when stopRecording succeeds. If stopping throws,
				// the exception is logged and the reference is kept.
				recorder.recorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (recorder.player != null) {
			try {
				if (recorder.playing) {
					recorder.player.stop();
				}
				// The player is released even when it was not playing. Only a playing player gets
				// stop() first.
				recorder.player.release();
				recorder.player = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ActivityHolder.getInstance().activity.refreshFileList();
		AdBannerManager adManager = ActivityHolder.getInstance().activity.adManager;
		if (adManager != null) {
			adManager.showInterstitial();
		}
	}
}
