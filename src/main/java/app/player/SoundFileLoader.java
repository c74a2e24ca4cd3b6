/*
 * Decodes the selected audio file on a background thread, passing progress to the SplitListener.
 * It then prepares the activity's player from inputUri and fills the waveform on the UI thread. A
 * null decode result becomes an extension-based error message. An exception during decoding puts
 * its text in the info view and shows a read error. Results and errors reach the UI through the
 * activity's handler or runOnUiThread.
 */
package app.player;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import app.decode.AudioDecoder;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.SplitActivity;

import java.util.Locale;

public final class SoundFileLoader extends Thread {
	public final SplitActivity activity;
	public final AudioDecoder.ProgressListener listener;
	public SoundFileLoader(SplitActivity activity, SplitListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	@Override
	public void run() {
		try {
			activity.soundFile = AudioDecoder.decodeFile(activity.file.getAbsolutePath(), listener);
			if (activity.soundFile == null) {
				activity.progressDialog.dismissDialog();
				// For example, "clip" splits into one part and gives the no-extension error.
				// "Song.XYZ" is lowercased and split into two parts, giving the bad-extension
				// error followed by " xyz".
				String[] components = activity.file.getName().toLowerCase(Locale.getDefault()).split("\\.");
				String message = components.length < 2
						? activity.getResources().getString(
						R.string.no_extension_error) : activity.getResources()
						.getString(R.string.bad_extension_error)
						+ " " + components[components.length - 1];
				Runnable runnable = new Runnable() {
					public void run() {
						activity.showMessage(message);
					}
				};
				activity.handler.post(runnable);
				return;
			}
			// A player that fails to prepare is only logged. Loading continues and the waveform is
			// still shown.
			try {
				activity.player.setDataSource(activity, Uri.parse(activity.inputUri));
				activity.player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (activity.adHelper != null) {
						activity.adHelper.showInterstitial();
					}
				}
			});

		} catch (final Exception e) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismissDialog();
			}
			e.printStackTrace();
			// The exception text is kept in extraText and written to infoView on the UI thread.
			// The read-error message is posted separately through the handler.
			activity.extraText = e.toString();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.infoView.setText(activity.extraText);
				}
			});
			Runnable runnable = new Runnable() {
				public void run() {
					activity.showMessage(activity.getResources().getText(R.string.read_error));
				}
			};
			activity.handler.post(runnable);
			return;
		}
		activity.progressDialog.dismissDialog();
		// When loading is false, decoding finishes but the view is left unchanged.
		if (activity.loading) {
			Runnable runnable = new Runnable() {
				public void run() {
					activity.waveform.setSoundFile(activity.soundFile);
					activity.waveform.applyDensity(activity.density);
					// maxOffset is the waveform width in pixels at the current zoom, and it bounds
					// the selection.
					activity.maxOffset = activity.waveform.lengthsByZoomLevel[activity.waveform.zoomLevel];
					activity.prevStart = -1;
					activity.prevEnd = -1;
					activity.dragging = false;
					activity.scrollOffset = 0;
					activity.targetOffset = 0;
					activity.scrollVelocity = 0;
					activity.startPos = activity.waveform.secondsToPixels(0);
					// The initial selection covers the first 15 seconds. It is clamped to the
					// waveform end, so if 15 seconds maps to 2000 pixels but maxOffset is 1200,
					// endPos becomes 1200.
					activity.endPos = activity.waveform.secondsToPixels(15);
					if (activity.endPos > activity.maxOffset) {
						activity.endPos = activity.maxOffset;
					}
					activity.infoMessage = "<b>" + activity.getString(R.string.format_text) + " </b>" +
							activity.soundFile.extension.toUpperCase(Locale.getDefault()) + "<br><b>" +
							activity.getString(R.string.bitrate_text) + " </b>" +
							activity.soundFile.bitrate + " kbps<br><b>" +
							activity.getString(R.string.sample_rate_text) + " </b>" +
							activity.soundFile.sampleRate + " Hz<br><b>" +
							activity.getString(R.string.duration_text) + " </b>" +
							activity.formatTime(activity.maxOffset) + " " +
							activity.getResources().getString(R.string.time_seconds);
					activity.infoView.setText(Html.fromHtml(activity.infoMessage));
					activity.updateDisplay();
					LinearLayout holder = activity.findViewById(R.id.holder);
					holder.setVisibility(View.VISIBLE);
				}
			};
			activity.handler.post(runnable);
			return;
		}
	}
}
