package app.player;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import app.audio.SoundFile;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.SplitActivity;

import java.util.Locale;

/**
 * Decodes the chosen sound file off the UI thread, then posts the results or errors back.
 */
public final class SoundFileLoader extends Thread {
	public final SplitActivity activity;
	public final SoundFile.ProgressListener listener;
	public SoundFileLoader(SplitActivity activity, SplitListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	@Override
	public void run() {
		try {
			activity.soundFile = SoundFile.create(activity.sourceFile.getAbsolutePath(), listener);
			// Null means the decoder rejected the file; the message depends on whether the name
			// has an extension.
			if (activity.soundFile == null) {
				activity.progressDialog.dismissDialog();
				String[] components = activity.sourceFile.getName().toLowerCase(Locale.getDefault()).split("\\.");
				// "song.xyz" gives the bad-extension text plus "xyz"; "song" gives the
				// no-extension text.
				String errorMessage = components.length < 2
						? activity.getResources().getString(
						R.string.no_extension_error) : activity.getResources()
						.getString(R.string.bad_extension_error)
						+ " " + components[components.length - 1];
				final String message = errorMessage;
				Runnable runnable = new Runnable() {
					public void run() {
						new Exception();
						activity.showError(message);
					}
				};
				activity.handler.post(runnable);
				return;
			}
			// A playback setup failure is only logged, so the waveform still loads without audio.
			try {
				activity.player.setDataSource(activity, Uri.parse(activity.fileUri));
				activity.player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (activity.adManager != null) {
						activity.adManager.refresh();
					}
				}
			});

		} catch (final Exception e) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismissDialog();
			}
			e.printStackTrace();
			activity.errorText = e.toString();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.infoView.setText(activity.errorText);
				}
			});
			Runnable runnable = new Runnable() {
				public void run() {
					activity.showError(activity.getResources().getText(R.string.read_error));
				}
			};
			activity.handler.post(runnable);
			return;
		}
		// Reached only on success; each failure path dismisses the dialog itself and returns.
		activity.progressDialog.dismissDialog();
		// When keepLoading is false, decoding finishes but the view is left unchanged.
		if (activity.keepLoading) {
			Runnable runnable = new Runnable() {
				public void run() {
					activity.waveformView.setSoundFile(activity.soundFile);
					activity.waveformView.setDensity(activity.density);
					// maxPos is the waveform width in pixels at the current zoom, and it bounds
					// the selection.
					activity.maxPos = activity.waveformView.levelLengths[activity.waveformView.zoomLevel];
					activity.lastStartPos = -1;
					activity.lastEndPos = -1;
					activity.touching = false;
					activity.scrollOffset = 0;
					activity.scrollTarget = 0;
					activity.scrollSpeed = 0;
					activity.startPos = activity.waveformView.secondsToPixels(0);
					// The initial selection spans the first 15 seconds, clamped below for shorter
					// files.
					activity.endPos = activity.waveformView.secondsToPixels(15);
					if (activity.endPos > activity.maxPos) {
						activity.endPos = activity.maxPos;
					}
					activity.infoHtml = "<b>" + activity.getString(R.string.format_text) + " </b>" +
							activity.soundFile.fileType.toUpperCase(Locale.getDefault()) + "<br><b>" +
							activity.getString(R.string.bitrate_text) + " </b>" +
							activity.soundFile.bitrate + " kbps<br><b>" +
							activity.getString(R.string.sample_rate_text) + " </b>" +
							activity.soundFile.sampleRate + " Hz<br><b>" +
							activity.getString(R.string.duration_text) + " </b>" +
							activity.formatTime(activity.maxPos) + " " +
							activity.getResources().getString(R.string.time_seconds);
					activity.infoView.setText(Html.fromHtml(activity.infoHtml));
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
