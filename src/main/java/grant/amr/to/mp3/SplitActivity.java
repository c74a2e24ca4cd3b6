/*
 * Shows an AMR recording as a scrollable, zoomable waveform with two markers that bound a time
 * range, plays parts of it, and passes the chosen range to a cut dialog. loadFile resolves the
 * chosen path (copying a document URI into the cache on newer API levels), shows the editor, wires
 * the views through initViews, starts the 100 ms field refresher, and runs a loader thread behind
 * a cancelable progress dialog. startPos, endPos, scrollOffset, targetOffset and maxOffset are
 * waveform pixels at the current zoom level and are shared by the touch, marker, keyboard, text
 * and playback callbacks. Each callback changes these fields and then calls updateDisplay, which
 * takes one step of scrolling, decays fling speed, tracks the play cursor and lays out the
 * markers. waveformDraw calls updateDisplay again after each draw while anything is still moving,
 * so animation is driven by redraws rather than a timer.
 */
package grant.amr.to.mp3;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.share.FileActions;

import ads.AdBannerManager;

import app.decode.AudioDecoder;

import app.convert.CutSettingsDialog;

import app.util.FileNameSanitizer;

import grant.amr.to.mp3.view.MarkerView;
import grant.amr.to.mp3.view.WaveformView;

import app.state.ActivityHolder;
import app.state.FileListState;

import app.io.ApiLevelCheck;
import app.io.MessageDialog;
import app.io.ProgressDialogHelper;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

import app.player.CancelDismissListener;
import app.player.SplitPermissionCallback;
import app.player.SplitListener;
import app.player.SoundFileLoader;

import app.filepicker.FilePicker;
import app.filepicker.StoragePermissionHelper;

@SuppressLint("ClickableViewAccessibility")
public class SplitActivity extends AppCompatActivity
        implements MarkerView.MarkerListener, WaveformView.WaveformListener {

    public static final String[] SUPPORTED_EXTENSIONS = new String[]{"amr"};
    public FilePicker filePicker;

    /**
     * Set true when a load starts; the progress dialog's cancel button and onDestroy clear it.
     */
    public boolean loading;
    /**
     * One shared instance, so removeCallbacks in loadFile and onDestroy can find and drop the
     * posted refresher.
     */
    public UpdateTask updateTask = new UpdateTask();
    /**
     * Milliseconds derived from System.nanoTime, a monotonic clock, not wall-clock time.
     */
    public long loadStartMillis;
    /**
     * The path or URI exactly as passed to loadFile; inputUri holds the local path, which on newer
     * API levels is the cached copy.
     */
    public String filePath;
    public ProgressDialogHelper progressDialog;
    /**
     * Reset to null on each load; initViews attaches it to the waveform and sets maxOffset only
     * when it is non-null.
     */
    public AudioDecoder soundFile;
    public File file;
    public String inputUri = null;
    public String displayName = null;
    public String inputPath;
    public SoundFileLoader loadThread;
    public Handler handler;
    /**
     * Read and written under the activity lock by the synchronized startPlayback, stopPlayback and
     * updateDisplay.
     */
    public boolean playing = false;
    public MediaPlayer player = null;
    public WaveformView waveform = null;

    public MarkerView startMarker;
    public MarkerView endMarker;
    public TextView startInput;
    public TextView endInput;
    public TextView infoView;
    public String infoMessage = "";
    public String extraText;
    public FloatingActionButton playButton;
    /**
     * While true, setTargetOffset ignores requests and updateDisplay neither flings nor eases the
     * scroll.
     */
    public boolean dragging;
    public float touchStart;
    public int offsetStart;
    public int touchStartPos;
    public int touchEndPos;
    /**
     * Taken at waveform touch start; waveformTouchEnd compares against it to tell a tap from a
     * drag.
     */
    public long lastEventNanos;
    /**
     * Pixel length of the waveform at the current zoom level and the upper bound for every clamped
     * position; it stays 0 until a sound file is attached.
     */
    public int maxOffset;
    /**
     * Scroll position that updateDisplay eases scrollOffset toward, a tenth of the gap per step.
     */
    public int targetOffset;
    /**
     * Waveform pixel shown at the left edge of the view.
     */
    public int scrollOffset;
    /**
     * Fling speed; updateDisplay moves by a thirtieth of it per step and shrinks it by 80 until it
     * reaches 0.
     */
    public int scrollVelocity;
    /**
     * Selection bounds in waveform pixels at the current zoom level; zoomIn and zoomOut reload
     * them from the waveform.
     */
    public int startPos;
    public int endPos;
    public boolean startMarkerVisible;
    public boolean endMarkerVisible;
    /**
     * True while a marker is moved from the keyboard; waveformDraw then does not ease toward
     * targetOffset until markerKeyUp or centerOnMarker clears it.
     */
    public boolean scrollPending;
    /**
     * Pixel distances derived from density in initViews, used to place the marker views relative
     * to their positions.
     */
    public int startMarkerOffset;
    public int endMarkerOffset;
    public int topMargin;
    public int bottomMargin;
    /**
     * Last positions written into the text fields; -1 makes UpdateTask treat the fields as
     * changed.
     */
    public int prevStart;
    public int prevEnd;
    /**
     * Measured in waveformDraw, so it is 0 before the first draw and centering then uses no
     * half-width.
     */
    public int viewWidth;
    public float density;

    /**
     * Playback bounds in milliseconds, not pixels; the seek buttons and taps clamp to them.
     */
    public int playStartPos;
    public int playEndPos;
    public AdBannerManager adHelper;

    /**
     * Skipped once the activity is destroyed, when a dialog window can no longer be shown for it.
     */
    public final void showMessage(CharSequence message) {
        if (isDestroyed())
            return;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.okay, new CancelDismissListener())
                .setCancelable(false)
                .show();
    }

    /**
     * Icon and accessibility text follow the playing flag, so call this after every change to it.
     */
    public final void updatePlayButton() {
        if (playing) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Converts pixels to seconds as pixels * samplesPerFrame / (sampleRate * zoom factor), rounded
     * to hundredths. With 8000 Hz, 160 samples per frame and factor 1, 123 pixels give 2.46 s, so
     * sec is 2, hundredths is (int)(46 + 0.5) = 46, and the result is "2.46".
     */
    public final String formatTime(int pixels) {
        if (waveform != null && waveform.initialized) {
            double time = (double) pixels * waveform.samplesPerFrame
                    / ((double) waveform.sampleRate * waveform.zoomFactors[waveform.zoomLevel]);
            int sec = (int) time;
            int hundredths = (int) (100 * (time - sec) + 0.5);
            // Rounding can reach 100, e.g. 2.996 s gives (int)(99.6 + 0.5) = 100; it is carried
            // into the seconds, so hundredths becomes 0 and the result is "3.00".
            if (hundredths >= 100) {
                ++sec;
                hundredths -= 100;
                if (hundredths < 10) hundredths *= 10;
            }
            // Single-digit hundredths are zero-padded, so 5 becomes "x.05" rather than "x.5".
            if (hundredths < 10) {
                return sec + ".0" + hundredths;
            } else {
                return sec + "." + hundredths;
            }
        } else {
            // Before the waveform is initialized this returns "0.0", which the cut button still
            // parses as a number.
            return "0.0";
        }
    }

    /**
     * Pausing rather than stopping lets startPlayback seek and start the same player again.
     */
    public final synchronized void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (waveform != null) {
            waveform.setPlayback(-1);
        }
        playing = false;
        updatePlayButton();
    }

    /**
     * On legacy API levels the path is used directly; otherwise the path is parsed as a URI, its
     * display name is read through DocumentFile, and the content is copied into the cache under
     * that name.
     */
    public final void loadFile(String path) {
        if (ApiLevelCheck.isLegacyApi()) {
            filePath = path;
            inputUri = filePath;
        } else {
            filePath = path;
            Uri uri = Uri.parse(path);
            if (uri == null) {
                showMessage(getResources().getString(R.string.bad_extension_error));
                return;
            }

            DocumentFile documentFile = DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, uri);
            if (documentFile != null) {
                String safeFileName;
                // A provider may return no name or throw on the query; both cases fall back to
                // "unknown.amr".
                try {
                    safeFileName = documentFile.getName();
                    if (safeFileName == null) safeFileName = "unknown.amr";
                } catch (Exception e) {
                    e.printStackTrace();
                    safeFileName = "unknown.amr";
                }
                inputUri = FileActions.copyUriToCache(this, uri, "" + safeFileName);
            } else {
                showMessage(getResources().getString(R.string.bad_extension_error));
                return;
            }
        }
        // Last path segment of the local path, used as the toolbar title; FilenameUtils.getName
        // accepts both slash and backslash separators.
        displayName = FilenameUtils.getName(inputUri);
        FileNameSanitizer.validate(displayName);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(displayName);
        // Hides the holder layout and shows the waveform editor.
        LinearLayout holder = findViewById(R.id.holder);
        holder.setVisibility(View.INVISIBLE);
        RelativeLayout editor = findViewById(R.id.editor);
        editor.setVisibility(View.VISIBLE);

        // The editor gets a third of the screen height, e.g. 640 px on a 1920 px tall display.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        ((RelativeLayout) findViewById(R.id.editor)).getLayoutParams().height = (height / 3);

        inputPath = inputUri;
        // Clearing the old sound file keeps initViews from attaching it again, so maxOffset stays
        // 0 until the new file is attached.
        soundFile = null;
        scrollPending = false;
        // The field refresher of an earlier load stops, so only one runs.
        if (handler != null) handler.removeCallbacks(updateTask);
        // The new Handler is bound to the calling thread's looper; the refresher, marker fades and
        // delayed redraws all post to it.
        handler = new Handler();
        initViews();
        // First refresher run after 100 ms; UpdateTask then reschedules itself.
        handler.postDelayed(updateTask, 100);

        if (inputPath != null) {
            file = new File(inputPath);
            loadStartMillis = System.nanoTime() / 1000000;
            loading = true;
            progressDialog = new ProgressDialogHelper(this);
            progressDialog.infoText.setText(getString(R.string.prompt_loading));
            progressDialog.dialogBuilder.setCancelable(false);
            // Cancel clears loading and dismisses the dialog; the dialog cannot be dismissed in
            // any other way because it is not cancelable.
            progressDialog.dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        loading = false;
                        progressDialog.dismissDialog();
                    }
            );
            progressDialog.dialog = progressDialog.dialogBuilder.create();
            progressDialog.dialog.show();
            // The loader thread receives this activity and a SplitListener and starts only after
            // the progress dialog is showing.
            loadThread = new SoundFileLoader(this, new SplitListener(this));
            loadThread.start();
        } else {
            showMessage(getResources().getText(R.string.read_error));
        }
    }

    /**
     * Runs on each load and after a configuration change. It rebinds views and listeners, converts
     * the dp offsets, resets maxOffset and the refresher state, reattaches any loaded sound file
     * and ends with a redraw.
     */
    public final void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // With density 2.0 the offsets are 92 and 96 px and both margins 20 px.
        startMarkerOffset = (int) (46 * density);
        endMarkerOffset = (int) (48 * density);
        topMargin = bottomMargin = (int) (10 * density);

        startInput = findViewById(R.id.start_input);
        startInput.addTextChangedListener(positionTextWatcher);
        endInput = findViewById(R.id.end_input);
        endInput.addTextChangedListener(positionTextWatcher);

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);

        FloatingActionButton rewindButton = findViewById(R.id.rew);
        rewindButton.setOnClickListener(rewindClickListener);

        FloatingActionButton forwardButton = findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(forwardClickListener);

        ((FloatingActionButton) findViewById(R.id.zoom_in)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        zoomIn();
                    }
                }, 50);

            }
        });

        ((FloatingActionButton) findViewById(R.id.zoom_out)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        zoomOut();
                    }
                }, 50);

            }
        });

        updatePlayButton();
        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);
        infoView = findViewById(R.id.info);
        infoView.setText(infoMessage);
        maxOffset = 0;
        // Makes the next UpdateTask run treat both fields as changed and rewrite them unless the
        // user is editing them.
        prevStart = -1;
        prevEnd = -1;

        // Attach the sound file only if one is loaded and the waveform does not hold it yet.
        // maxOffset stays 0 until one is loaded.
        if (soundFile != null && waveform.soundFile == null) {
            waveform.setSoundFile(soundFile);
            waveform.applyDensity(density);
        }
        if (soundFile != null)
            maxOffset = waveform.lengthsByZoomLevel[waveform.zoomLevel];

        startMarker = findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        updateDisplay();
    }

    /**
     * startPlayback toggles, so the same button stops playback when it is already running.
     */
    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(final View view) {
            // Hide the button briefly as click feedback, then act
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    startPlayback(startPos);
                }
            }, 50);

        }
    };

    public final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // While playing this seeks 5 s back, clamped to playStartPos; e.g. at 7200 ms with
            // playStartPos 4000 the result 2200 becomes 4000. Otherwise it focuses the start
            // marker and scrolls it to the view centre.
            if (playing) {
                int newPos = player.getCurrentPosition() - 5000;
                if (newPos < playStartPos)
                    newPos = playStartPos;
                player.seekTo(newPos);
            } else {
                startMarker.requestFocus();
                centerOnMarker(startMarker);
            }
        }
    };

    public final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // While playing this seeks 5 s ahead, clamped to playEndPos; otherwise it focuses and
            // centres the end marker.
            if (playing) {
                int newPos = player.getCurrentPosition() + 5000;
                if (newPos > playEndPos)
                    newPos = playEndPos;
                player.seekTo(newPos);
            } else {
                endMarker.requestFocus();
                centerOnMarker(endMarker);
            }
        }
    };

    /**
     * The waveform rescales and reports the new selection and offset; they are copied back because
     * every position here is in pixels at the current zoom, and targetOffset is set equal to
     * scrollOffset so nothing eases afterwards.
     */
    public final void zoomIn() {
        waveform.zoomIn();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxOffset = waveform.lengthsByZoomLevel[waveform.zoomLevel];
        scrollOffset = waveform.getOffset();
        targetOffset = scrollOffset;
        updateDisplay();
    }

    public final void zoomOut() {
        waveform.zoomOut();
        startPos = waveform.getStart();
        endPos = waveform.getEnd();
        maxOffset = waveform.lengthsByZoomLevel[waveform.zoomLevel];
        scrollOffset = waveform.getOffset();
        targetOffset = scrollOffset;
        updateDisplay();
    }

    @Override
    public final void onBackPressed() {
        // super finishes the activity before the interstitial is requested.
        super.onBackPressed();
        if (adHelper != null) {
            adHelper.showInterstitial();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // The zoom level is saved, views are rebound by initViews, and after 500 ms the start
        // marker is centred and the saved zoom and density are applied to the waveform.
        super.onConfigurationChanged(newConfig);
        if (waveform != null) {
            int savedZoomLevel = waveform.getZoomLevel();
            initViews();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startMarker.requestFocus();
                    centerOnMarker(startMarker);
                    waveform.setZoomLevel(savedZoomLevel);
                    waveform.applyDensity(density);
                    updateDisplay();
                }
            }, 500);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.split_menu, menu);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen without a title, and the soft keyboard stays hidden when the screen opens.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_split);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.cut));
        filePicker = new FilePicker(this);
        ((RelativeLayout) findViewById(R.id.editor)).setVisibility(View.INVISIBLE);
        ((LinearLayout) findViewById(R.id.holder)).setVisibility(View.INVISIBLE);
        // A single player for the activity's lifetime; onDestroy stops and releases it.
        player = new MediaPlayer();
        ((LinearLayout) findViewById(R.id.cut_song_holder)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                view.postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // Both a missing waveform and a missing input give the select-files
                        // prompt; playback is stopped before the dialog opens.
                        if (waveform == null) {
                            MessageDialog.showMessage(SplitActivity.this, getString(R.string.prompt_select_files));
                        } else {
                            if (inputUri == null) {
                                MessageDialog.showMessage(SplitActivity.this, getString(R.string.prompt_select_files));
                                return;
                            }
                            if (playing) {
                                stopPlayback();
                            }

                            CutSettingsDialog convertDialog = new CutSettingsDialog(SplitActivity.this);
                            convertDialog.activity = SplitActivity.this;

                            // The marker times are read back from formatTime text as seconds and
                            // scaled to milliseconds, e.g. "2.50" gives 2500 ms, before
                            // FileActions formats them.
                            double startTime = Double.valueOf(formatTime(startPos)) * 1000;
                            String formattedStartTime = FileActions.formatDuration((long) startTime);

                            double endTime = Double.valueOf(formatTime(endPos)) * 1000;
                            String formattedEndTime = FileActions.formatDuration((long) endTime);

                            // The range is passed with filePath, the path or URI as given, not the
                            // cached copy. A 16 kHz recording is cut to AMR-WB (8), others to
                            // AMR-NB (7), whose encoder takes 8 kHz only.
                            convertDialog.showDialog(filePath, formattedStartTime, formattedEndTime, waveform.sampleRate == 16000 ? 8 : 7);
                        }
                    }
                }, 50);

            }
        });

        // Exactly one shared selected path loads at once; with none or several, the storage
        // permission request goes to SplitPermissionCallback.
        if (FileListState.getInstance().selectedPaths.size() == 1) {

            loadFile(FileListState.getInstance().selectedPaths.get(0));

        } else {
            StoragePermissionHelper.requestStoragePermission(SplitActivity.this, new SplitPermissionCallback(SplitActivity.this));
        }


        // The banner manager gets the ad layout and its banner view before loading a banner.
        adHelper = new AdBannerManager(this, findViewById(R.id.ad_layout));
        adHelper.bannerView = findViewById(R.id.ad_space);
        adHelper.loadBanner();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback forwards to the banner controller when one exists.
        if (adHelper != null) {
            AdBannerManager.AdBannerView adController = adHelper.adController;
            if (adController != null) adController.onDestroy();
        }
        // loading is cleared before the loader thread is joined; join blocks the main thread until
        // that thread ends, and an interrupt just ends the wait.
        loading = false;
        if (loadThread != null && loadThread.isAlive()) {
            try {
                loadThread.join();
            } catch (InterruptedException e) {
            }
        }
        loadThread = null;
        // Stops the self-rescheduling refresher, which would otherwise keep posting itself.
        if (handler != null) handler.removeCallbacks(updateTask);
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }

        // Clearing the shared selection keeps a later onCreate from seeing exactly one path and
        // reloading it.
        if (FileListState.getInstance().selectedPaths != null)
            FileListState.getInstance().selectedPaths.clear();

        // The file list of the activity held by ActivityHolder is refreshed unless that activity
        // is already destroyed.
        if (ActivityHolder.getInstance().activity != null) {
            if (ActivityHolder.getInstance().activity.isDestroyed()) {
                return;
            } else {
                ActivityHolder.getInstance().activity.refreshFileList();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (adHelper != null) {
            AdBannerManager.AdBannerView adController = adHelper.adController;
            if (adController != null) adController.onPause();
        }

        // Only the player is paused here; resuming playback is left to the user.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adHelper != null) {
            AdBannerManager.AdBannerView adController = adHelper.adController;
            if (adController != null) adController.onResume();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (adHelper != null) {
            AdBannerManager.AdBannerView adController = adHelper.adController;
            if (adController != null) adController.onStart();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (adHelper != null) {
            AdBannerManager.AdBannerView adController = adHelper.adController;
            if (adController != null) adController.onStop();
        }
    }

    /**
     * Only the field that has focus is parsed, while UpdateTask writes only fields without focus,
     * so its setText never feeds back into positions. Text that does not parse, such as an empty
     * field or a lone "-", is ignored.
     */
    public final TextWatcher positionTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (startInput.hasFocus()) {
                try {
                    startPos = waveform.secondsToPixels(Double.parseDouble(
                            startInput.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }
            if (endInput.hasFocus()) {
                try {
                    endPos = waveform.secondsToPixels(Double.parseDouble(
                            endInput.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    /**
     * A second call while playing just stops. The end depends on where offset lies: with the
     * selection at 100–300 px, a start at 50 plays to 100, a start at 400 plays to maxOffset, and
     * a start at 150 plays to 300.
     */
    public final synchronized void startPlayback(int offset) {
        if (playing) {
            stopPlayback();
            return;
        }
        if (player == null) {
            return;
        }
        try {
            playStartPos = waveform.pixelsToMillisecs(offset);
            if (offset < startPos) {
                playEndPos = waveform.pixelsToMillisecs(startPos);
            } else if (offset > endPos) {
                playEndPos = waveform.pixelsToMillisecs(maxOffset);
            } else {
                playEndPos = waveform.pixelsToMillisecs(endPos);
            }
            // Stops and resets the button when the media ends before playEndPos.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
            // playing is set before start so that the next updateDisplay tracks the cursor and
            // stops at playEndPos. A failure here clears playing again and shows the play-error
            // message.
            playing = true;
            player.seekTo(playStartPos);
            player.start();
            updateDisplay();
            updatePlayButton();
        } catch (Exception e) {
            playing = false;
            showMessage(getResources().getText(R.string.prompt_play_error));
            return;
        }
    }

    /**
     * Clearing scrollPending lets waveformDraw ease toward the new target; the delayed redraw
     * starts that easing.
     */
    public final void centerOnMarker(MarkerView marker) {
        scrollPending = false;
        if (marker == startMarker)
            setTargetOffset(startPos - viewWidth / 2);
        else
            setTargetOffset(endPos - viewWidth / 2);
        handler.postDelayed(new Runnable() {
            public void run() {
                updateDisplay();
            }
        }, 100);
    }

    /**
     * Ignored while dragging. It clamps so the view centre stays within maxOffset and the offset
     * is not negative: with maxOffset 1000 and viewWidth 400, 900 becomes 800. If maxOffset is
     * below half the width, the first clamp goes negative and the second sets 0.
     */
    public final void setTargetOffset(int targetOffset) {

        if (dragging) return;
        this.targetOffset = targetOffset;

        if (this.targetOffset + viewWidth / 2 > maxOffset)
            this.targetOffset = maxOffset - viewWidth / 2;
        if (this.targetOffset < 0)
            this.targetOffset = 0;
    }

    /**
     * Limits a position to 0..maxOffset; while maxOffset is 0 every position becomes 0.
     */
    public final int clampPosition(int position) {
        if (position < 0)
            position = 0;
        if (position > maxOffset)
            position = maxOffset;
        return position;
    }

    @Override
    public void waveformTouchStart(float x) {
        // Records the anchor for the drag and stops any fling in progress.
        dragging = true;
        touchStart = x;
        offsetStart = scrollOffset;
        scrollVelocity = 0;
        lastEventNanos = System.nanoTime();
    }

    /**
     * Drags the waveform: moving the finger left scrolls toward later audio.
     */
    @Override
    public void waveformTouchMove(float x) {
        // Offset is computed from the anchor, not stepwise: touchStart 300, x 250 and offsetStart
        // 100 give 150.
        scrollOffset = clampPosition((int) (offsetStart + (touchStart - x)));
        updateDisplay();
    }

    /**
     * A touch shorter than 300 ms is a tap: while playing it seeks inside the playing range (or
     * stops outside it), otherwise it starts playback at the tapped position.
     */
    @Override
    public void waveformTouchEnd() {
        dragging = false;
        targetOffset = scrollOffset;
        // Time counts from touch start, so a quick swipe also counts as a tap.
        long elapsedMillis = (System.nanoTime() - lastEventNanos) / 1000000;
        if (elapsedMillis < 300) {
            // View x plus scroll gives the waveform pixel, e.g. x 120 at scrollOffset 400 is pixel
            // 520.
            int tapped = (int) (touchStart + scrollOffset);
            if (playing) {
                // Compared in milliseconds against the playing range; a tap outside it stops
                // playback.
                int seekMillis = waveform.pixelsToMillisecs(tapped);
                if (seekMillis >= playStartPos && seekMillis < playEndPos)
                    player.seekTo(seekMillis);
                else
                    stopPlayback();
            } else {
                startPlayback(tapped);
            }
        }
    }

    /**
     * A fling to the left (negative velocity) scrolls forward; updateDisplay decays the velocity.
     */
    @Override
    public void waveformFling(float velocityX) {
        dragging = false;
        targetOffset = scrollOffset;
        // Sign flipped so a left fling scrolls forward: velocityX -2400 gives 2400, the first step
        // moves 80 px and leaves 2320.
        scrollVelocity = (int) (-velocityX);
        updateDisplay();
    }

    /**
     * Called after every waveform draw. It records the view width and keeps redrawing while a
     * scroll, a fling or playback is still moving the display.
     */
    @Override
    public void waveformDraw() {
        viewWidth = waveform.getMeasuredWidth();
        // While keys are held (scrollPending), easing toward the target waits, but playback and
        // flings keep redrawing.
        if ((targetOffset != scrollOffset && !scrollPending) || playing || scrollVelocity != 0)
            updateDisplay();
    }

    @Override
    public void waveformZoomIn() {
        zoomIn();
    }

    @Override
    public void waveformZoomOut() {
        zoomOut();
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        dragging = true;
        touchStart = x;
        // Both positions are saved because dragging the start marker shifts the whole range.
        touchStartPos = startPos;
        touchEndPos = endPos;
    }

    /**
     * Dragging the start marker moves the whole range; dragging the end marker moves only the
     * end, never before the start.
     */
    @Override
    public void markerTouchMove(MarkerView marker, float x) {
        // Positions come from the saved anchors plus the total delta, so repeated moves do not
        // accumulate rounding. Each end is clamped separately, so at the edge the range shrinks:
        // start 100 and end 300 with maxOffset 350 and delta +100 give 200 and 350.
        float delta = x - touchStart;
        if (marker == startMarker) {
            startPos = clampPosition((int) (touchStartPos + delta));
            endPos = clampPosition((int) (touchEndPos + delta));
        } else {
            endPos = clampPosition((int) (touchEndPos + delta));
            if (endPos < startPos)
                endPos = startPos;
        }
        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        dragging = false;
        // dragging must be false before setTargetOffset, which ignores calls while dragging.
        if (marker == startMarker)
            setTargetOffset(startPos - viewWidth / 2);
        else
            setTargetOffset(endPos - viewWidth / 2);
        updateDisplay();
    }

    @Override
    public void markerFocus(MarkerView marker) {
        centerOnMarker(marker);
    }

    /**
     * Moves a marker left by velocity pixels from the keyboard. The start marker takes the end
     * along; the end marker pushes the start when both meet.
     */
    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        // Holds off easing until markerKeyUp. For the start marker the end moves by the start's
        // actual shift, so start 5 and end 200 with velocity 10 give 0 and 195. When both markers
        // meet, the end marker moves both left together.
        scrollPending = true;
        if (marker == startMarker) {
            int savedStart = startPos;
            startPos = clampPosition(startPos - velocity);
            endPos = clampPosition(endPos - (savedStart - startPos));
            setTargetOffset(startPos - viewWidth / 2);
        } else {
            if (endPos == startPos) {
                startPos = clampPosition(startPos - velocity);
                endPos = startPos;
            } else {
                endPos = clampPosition(endPos - velocity);
            }
            setTargetOffset(endPos - viewWidth / 2);
        }
        updateDisplay();
    }

    /**
     * Moves a marker right by velocity pixels from the keyboard. The start marker takes the end
     * along.
     */
    @Override
    public void markerRight(MarkerView marker, int velocity) {
        // For the start marker the end follows by the start's actual shift, but it is clamped on
        // its own, so near maxOffset the range shrinks.
        scrollPending = true;
        if (marker == startMarker) {
            int savedStart = startPos;
            startPos = clampPosition(startPos + velocity);
            endPos = clampPosition(endPos + (startPos - savedStart));
            setTargetOffset(startPos - viewWidth / 2);
        } else {
            endPos = clampPosition(endPos + velocity);
            setTargetOffset(endPos - viewWidth / 2);
        }
        updateDisplay();
    }

    @Override
    public void markerKeyUp() {
        // Lets waveformDraw resume easing toward the target set by the key moves.
        scrollPending = false;
        updateDisplay();
    }

    /**
     * One animation step. It moves the play cursor, then either applies a fling step or eases
     * toward targetOffset, then pushes the state into the waveform and lays out the markers.
     */
    public final synchronized void updateDisplay() {
        if (playing) {
            int positionMillis = player.getCurrentPosition();
            // Inverse of formatTime, rounded: at 8000 Hz, 160 samples per frame and factor 1, 2460
            // ms gives 2460 * 8000 / 160000 = 123 px.
            int playbackPos = (int) (positionMillis * 1.0 * waveform.sampleRate * waveform.zoomFactors[waveform.zoomLevel]
                    / (waveform.samplesPerFrame * 1000.0) + 0.5);
            waveform.setPlayback(playbackPos);
            // Keeps the cursor centred and stops once the player reaches playEndPos.
            setTargetOffset(playbackPos - viewWidth / 2);
            if (positionMillis >= playEndPos)
                stopPlayback();
        }

        if (!dragging) {
            if (scrollVelocity != 0) {
                int saveVelocity = scrollVelocity;
                // Each step moves a thirtieth of the speed and lowers the speed by 80 toward zero;
                // any magnitude of 80 or less ends the fling. Hitting either scroll limit also
                // ends it.
                int scrollDelta = saveVelocity / 30;
                if (saveVelocity > 80)
                    scrollVelocity = saveVelocity - 80;
                else if (saveVelocity < -80)
                    scrollVelocity = saveVelocity + 80;
                else
                    scrollVelocity = 0;
                scrollOffset += scrollDelta;
                if (scrollOffset + viewWidth / 2 > maxOffset) {
                    scrollOffset = maxOffset - viewWidth / 2;
                    scrollVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }
                targetOffset = scrollOffset;

            } else {

                // Eases by a tenth of the remaining gap, with at least 1 px: 250 gives 25, 7 gives
                // 1, and -35 gives -3 because integer division truncates toward zero.
                int offsetDelta = targetOffset - scrollOffset;
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                scrollOffset += offsetDelta;
            }
        }

        // invalidate leads to a redraw and then waveformDraw, which calls back here while motion
        // remains.
        waveform.selectionStart = startPos;
        waveform.selectionEnd = endPos;
        waveform.offset = scrollOffset;
        waveform.invalidate();
        // Accessibility descriptions carry each marker's current time.
        startMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                        formatTime(startPos));
        endMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                        formatTime(endPos));

        // A marker counts as visible while its right edge is on screen: startPos 100, scrollOffset
        // 300, offset 92 and width 50 give -292 + 50 < 0, so it is hidden by alpha and pinned at x
        // 0. Showing it again is posted to the handler instead of applied here.
        int startX = startPos - scrollOffset - startMarkerOffset;
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                startMarkerVisible = true;
                                startMarker.setAlpha(1f);
                            }
                        }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            startX = 0;
        }
        // The end marker's left edge is its position minus its width plus endMarkerOffset, shifted
        // by the scroll.
        int endX = endPos - scrollOffset - endMarker.getWidth() + endMarkerOffset;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                endMarkerVisible = true;
                                endMarker.setAlpha(1f);
                            }
                        }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }

        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The start marker sits at topMargin from the top with its left edge at startX.
        startParams.setMargins(
                startX,
                topMargin,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        startMarker.setLayoutParams(startParams);

        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        endParams.setMargins(
                endX,
                waveform.getMeasuredHeight() - endMarker.getHeight() - bottomMargin,
                -startMarker.getWidth(),
                -startMarker.getHeight());
        endMarker.setLayoutParams(endParams);

    }

    // Refreshes the start and end fields every 100 ms while they are not being edited
    public class UpdateTask implements Runnable {
        /**
         * Rewrites a field only when its position changed and the user is not editing it. It
         * reschedules itself every 100 ms, so the single post from loadFile keeps it running
         * until the next load or onDestroy removes it.
         */
        public void run() {
            // prev values change only when a field is written, so a field skipped while focused is
            // updated after it loses focus.
            if (startPos != prevStart && !startInput.hasFocus()) {
                startInput.setText(formatTime(startPos));
                prevStart = startPos;
            }
            if (endPos != prevEnd && !endInput.hasFocus()) {
                endInput.setText(formatTime(endPos));
                prevEnd = endPos;
            }
            // Posts to the current handler field, which loadFile replaces after removing the task
            // from the old one.
            handler.postDelayed(updateTask, 100);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation finishes and requests the interstitial; the new-file action sends the
        // permission request to SplitPermissionCallback, as onCreate does.
        if (id == android.R.id.home) {
            finish();
            if (adHelper != null) {
                adHelper.showInterstitial();
            }
            return true;
        } else if (id == R.id.action_new) {
            StoragePermissionHelper.requestStoragePermission(SplitActivity.this, new SplitPermissionCallback(SplitActivity.this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
