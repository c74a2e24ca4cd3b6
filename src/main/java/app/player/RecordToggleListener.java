/*
 * Toggles recording from the dialog's record button after a 50 ms delay, and refuses to start
 * until an output folder is chosen. Starting applies the chosen AMR format and begins recording.
 * It then shows the stop and pause buttons and starts the once-per-second timer. Stopping ends the
 * recording and swaps the controls for restart, play, delete and share. On newer API levels it
 * then copies the file into the chosen folder and keeps the copy's Uri for delete and share. The
 * recording flag on RecorderState decides which branch runs.
 */
package app.player;

import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.filepicker.FileUtils;
import app.io.ApiLevelCheck;
import app.io.MessageDialog;
import app.state.ActivityHolder;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.io.File;

public final class RecordToggleListener implements View.OnClickListener {
	public final RecorderState recorder;

	public RecordToggleListener(RecorderState r) {
		this.recorder = r;
	}

	@Override
	public void onClick(final View view) {
		// The button is hidden now and shown again inside the delayed runnable, before any of the
		// recording work runs.
		view.setVisibility(View.INVISIBLE);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				// This check covers both a tree Uri and a legacy path, since both pickers write
				// the same static field.
				if (RecorderState.outputFolderUri == null) {
					MessageDialog.showMessage(
							ActivityHolder.getInstance().activity,
							ActivityHolder.getInstance().activity.getString(R.string.select_output_folder));
					return;
				}
				if (recorder.recording) {
					try {
						recorder.recorder.stopRecording();
					} catch (Exception e) {
						e.printStackTrace();
						// The recording could not be finished, so the dialog starts over instead of
						// offering and copying a broken file.
						recorder.stopTimer();
						((FloatingActionButton) recorder.dialog.findViewById(R.id.record))
								.setImageResource(R.drawable.circle_white);
						recorder.resetRecorder();
						return;
					}
					// The flag is cleared only after stopRecording succeeds. The failure branch
					// above relies on resetRecorder to clear it.
					recorder.recording = false;
					recorder.stopTimer();
					((TextView) recorder.dialog.findViewById(R.id.timer))
							.setText("00:00:00");
					((FloatingActionButton) recorder.dialog.findViewById(R.id.record))
							.setImageResource(R.drawable.circle_white);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.record_pause))
							.setVisibility(View.GONE);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.record))
							.setVisibility(View.GONE);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.restart))
							.setVisibility(View.VISIBLE);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.play))
							.setVisibility(View.VISIBLE);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.delete))
							.setVisibility(View.VISIBLE);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.share))
							.setVisibility(View.VISIBLE);
					// On newer API levels the recording sits in app storage and is copied into the
					// chosen tree; delete and share then act on the copy. A failed copy is only
					// logged.
					if (recorder.filePath != null && !ApiLevelCheck.isLegacyApi()) {
						AmrActivity activity = ActivityHolder.getInstance().activity;
						String srcPath = recorder.filePath;
						String selectedFolder = RecorderState.outputFolderUri;
						String newFileName = FileUtils.musicDirectory;
						try {
							DocumentFile selectedDirectory = DocumentFile.fromTreeUri(activity, Uri.parse(selectedFolder));
							// A unique "record…amr" name is chosen in the picked tree, so an
							// earlier copy there is not overwritten.
							newFileName = FileUtils.uniqueDocumentName(selectedDirectory,
									"record", ".amr");
							DocumentFile destination = selectedDirectory.createFile("application/octet-stream", newFileName);
							Uri uri = destination.getUri();
							File sourceFile = new File(srcPath);
							FileUtils.copyFileToUri(activity, sourceFile, uri);
							// documentUri is set only after a successful copy. If the copy fails,
							// it stays null from resetRecorder, and delete and share have no copy
							// to act on.
							recorder.documentUri = uri.toString();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {
					((FloatingActionButton) recorder.dialog.findViewById(R.id.record_pause)).setVisibility(View.VISIBLE);
					((FloatingActionButton) recorder.dialog.findViewById(R.id.record)).setImageResource(R.drawable.stop_);
					// sampleMode comes from RecorderState.formatListener. Value 1 selects AMR
					// narrowband, and 2 selects AMR wideband. Any other value leaves the
					// recorder's current encoder and format. Both must be set before
					// startRecording.
					if (recorder.sampleMode == 1) {
						recorder.recorder.audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
						recorder.recorder.outputFormat = MediaRecorder.OutputFormat.AMR_NB;
					}
					if (recorder.sampleMode == 2) {
						recorder.recorder.audioEncoder = MediaRecorder.AudioEncoder.AMR_WB;
						recorder.recorder.outputFormat = MediaRecorder.OutputFormat.AMR_WB;
					}
					recorder.recorder.startRecording();
					((FloatingActionButton) recorder.dialog.findViewById(R.id.record)).setImageResource(R.drawable.stop_);
					recorder.recording = true;
					// startTimer cancels any running timer first, so repeated starts never leave
					// two timers ticking.
					RecorderState.startTimer(recorder);
				}
			}
		};
		view.postDelayed(runnable, 50);
	}
}
