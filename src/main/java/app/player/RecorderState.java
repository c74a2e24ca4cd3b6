package app.player;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.filepicker.FileUtils;
import app.io.ApiLevelCheck;
import app.record.AmrRecorder;
import app.state.ActivityHolder;
import grant.amr.to.mp3.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Mutable state of one recorder dialog. The output folder is static, so it is shared by every
 * instance.
 */
public final class RecorderState {
	public static String outputFolderUri;
	public AlertDialog dialog = null;
	public Timer timer = null;
	public AmrRecorder recorder = null;
	public MediaPlayer player = null;
	public int recordSeconds = 0, playSeconds = 0;
	public long pausedPosition = 0;
	public boolean recording = false, playing = false, loaded = false;
	public String fileName = null, fileExtension = null, directory = null;
	public String filePath = null;
	/**
	 * Uri of the finished recording's copy in the chosen folder (API 29+), which delete and share
	 * act on; null until a recording is stopped.
	 */
	public String documentUri = null;
	/**
	 * 1 is AMR-NB and 2 is AMR-WB, set from the radio buttons; other values change no encoder
	 * settings.
	 */
	public int sampleMode = 1;
	public CompoundButton.OnCheckedChangeListener formatListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if (isChecked) {
				RadioButton radioButton = (RadioButton) compoundButton;
				radioButton.setChecked(true);
				switch (compoundButton.getId()) {
					case R.id.amr_nb:
						sampleMode = 1;
						break;
					case R.id.amr_wb:
						sampleMode = 2;
						break;
				}
			}
		}
	};

    /**
     * Safe to call repeatedly; a null timer is skipped.
     */
    public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	public static void startTimer(RecorderState recorder) {
		// Stops any old timer first, so two schedules never tick at once and double the count.
		recorder.stopTimer();
		recorder.timer = new Timer();
		TimerTask timerTask = new RecordTimerTask(recorder);
		// Starts with no delay, then every 1000 ms.
		recorder.timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}
	/**
	 * Stops playback, releases the player, picks a new unique file name and builds a fresh recorder
	 * and player. Needs a live dialog, because the views are updated without a null check.
	 */
	public void resetRecorder() {
		if (playing) {
			if (player != null) {
				try {
					player.stop();
					player.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			stopTimer();
		} else if (player != null) {
			// A player that is not playing is released too, since a fresh one replaces it below.
			player.release();
		}
		recordSeconds = 0;
		playSeconds = 0;
		recording = false;
		// The fresh player holds no source, so it is neither playing nor paused.
		playing = false;
		loaded = false;
		documentUri = null;
		fileName = "record";
		fileExtension = ".amr";
		if (ApiLevelCheck.isLegacyApi()) {
			directory = FileUtils.musicDirectory + File.separator;
			fileName = FileUtils.uniqueFileName(directory, fileName, fileExtension);
		} else {
			File[] appDirs = ActivityHolder.getInstance().activity.getExternalFilesDirs(null);
			directory = appDirs[0].getAbsolutePath() + File.separator;
			filePath = directory + fileName + fileExtension;
			// A leftover app-private file with the base name is removed before a unique name is
			// chosen.
			File existingFile = new File(filePath);
			if (existingFile.exists()) {
				existingFile.delete();
			}
			if (appDirs.length > 0) {
				fileName = FileUtils.uniqueFileName(appDirs[0].getAbsolutePath(), fileName, fileExtension);
			}
		}
		// The unique file name is used here without adding fileExtension again.
		filePath = directory + fileName;
		recorder = new AmrRecorder(ActivityHolder.getInstance().activity, filePath);
		player = new MediaPlayer();
		((TextView) dialog.findViewById(R.id.timer)).setText("00:00:00");
		if (ApiLevelCheck.isLegacyApi()) {
			((TextView) dialog.findViewById(R.id.file_path)).setText(filePath);
		} else {
			((TextView) dialog.findViewById(R.id.file_path)).setText(fileName);
		}
		((FloatingActionButton) dialog.findViewById(R.id.play)).setImageResource(R.drawable.play);
		((FloatingActionButton) dialog.findViewById(R.id.record)).setVisibility(View.VISIBLE);
		((FloatingActionButton) dialog.findViewById(R.id.record_pause)).setVisibility(View.GONE);
		((FloatingActionButton) dialog.findViewById(R.id.restart)).setVisibility(View.GONE);
		((FloatingActionButton) dialog.findViewById(R.id.play)).setVisibility(View.GONE);
		((FloatingActionButton) dialog.findViewById(R.id.delete)).setVisibility(View.GONE);
		((FloatingActionButton) dialog.findViewById(R.id.share)).setVisibility(View.GONE);
	}
}
