/*
 * Drives the main screen's recorder dialog under Robolectric, tapping its buttons and idling the
 * main looper after each tap so posted work runs before the checks. A test opens the dialog and
 * answers the folder picker with a document tree Uri. While recording, speak writes generated AMR
 * bytes into the segment file the recorder has just opened in the cache directory. The tests then
 * check the joined file in the chosen folder, playback, the next file name, share and delete, the
 * AMR-WB encoder choice, the static join rules and the recorder's release when stop throws.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.player.RecordToggleListener;
import app.player.RecorderState;
import app.record.AmrRecorder;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;
import host.DocumentsStandIn;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recorder dialog, from the main screen's recorder button. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * Folder that receives the finished recordings, registered below as the documents folder.
     */
    File out;
    /**
     * Holds generated AMR inputs, kept apart from the recordings so speak's cache search and the
     * join checks do not mix them.
     */
    File samples;
    AmrActivity activity;

    @Before
    public void start() throws Exception {
        out = Files.createTempDirectory("rec").toFile();
        samples = Files.createTempDirectory("seg").toFile();
        Host.mediaFolder(Files.createTempDirectory("amr").toFile());
        Host.documentsFolder(out);
        Host.grantStorage();
        // The chosen folder is a static of the dialog state; each test starts without one.
        RecorderState.outputFolderUri = null;
        // Each test gets a fresh main activity; Host.settle runs once its setup is done.
        activity = Robolectric.buildActivity(AmrActivity.class).setup().get();
        Host.settle();
    }

    void tap(View v) {
        v.performClick();
        // The 200 ms lets delayed main-thread work posted by the click run before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    AlertDialog openRecorder() {
        tap(activity.findViewById(R.id.recorder));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** "Select path" → the system's folder picker, answered with the documents stand-in's tree. */
    void chooseFolder(AlertDialog dialog) {
        tap(dialog.findViewById(R.id.select_path));
        // getNextStartedActivity consumes the started intent, so each call sees only the picker
        // this tap launched.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsStandIn.treeUri())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The microphone's part: the segment the recorder just opened receives real AMR bytes. */
    byte[] speak(double seconds, boolean wb) throws Exception {
        // Exactly one zero-length segment must exist: the one the recorder just opened, since
        // earlier ones were filled by earlier calls. After a pause and resume, for example, the
        // first segment holds bytes and only the second is empty.
        File[] open = activity.getCacheDir().listFiles((d, n) -> n.startsWith("record_segment") && new File(d, n).length() == 0);
        assertEquals(1, open.length);
        byte[] bytes = Files.readAllBytes(Host.amr(samples, "s.amr", seconds, wb).toPath());
        Files.write(open[0].toPath(), bytes);
        return bytes;
    }

    static RecorderState state(AlertDialog dialog) {
        // The dialog's state is reached through the click listener on the record button, whose
        // recorder field holds it.
        return ((RecordToggleListener) shadowOf((View) dialog.findViewById(R.id.record)).getOnClickListener()).recorder;
    }

    static String shownMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText());
    }

    /**
     * Builds the expected join: all of first, then second without its leading header bytes, 6 for
     * AMR-NB and 9 for AMR-WB.
     */
    static byte[] joined(byte[] first, byte[] second, int header) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(first, 0, first.length);
        b.write(second, header, second.length - header);
        return b.toByteArray();
    }

    @Test
    public void recordPauseResumeStopThenNextShareAndDelete() throws Exception {
        AlertDialog dialog = openRecorder();
        chooseFolder(dialog);

        tap(dialog.findViewById(R.id.record));
        byte[] first = speak(1, false);
        // The first tap pauses; the second resumes, which opens a new empty segment for the next
        // speak.
        tap(dialog.findViewById(R.id.record_pause));
        tap(dialog.findViewById(R.id.record_pause));
        byte[] second = speak(2, false);
        // Tapping record again stops, joins the segments and copies the result into the chosen
        // folder.
        tap(dialog.findViewById(R.id.record));

        // One AMR file of both segments, copied into the chosen folder.
        File recording = new File(out, "record.amr");
        assertArrayEquals(joined(first, second, 6), Files.readAllBytes(recording.toPath()));
        // One second plus two seconds of audio, within a tenth of a second.
        assertEquals(3.0, Host.seconds(recording), 0.1);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share).getVisibility());

        // Play: the recording plays back.
        RecorderState state = state(dialog);
        // ShadowMediaPlayer needs info registered for the data source before it can play: 3000 ms
        // long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(state.filePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(dialog.findViewById(R.id.play));
        assertTrue(state.player.isPlaying());

        // Restart and record again: the next number.
        tap(dialog.findViewById(R.id.restart));
        tap(dialog.findViewById(R.id.record));
        byte[] third = speak(1, false);
        tap(dialog.findViewById(R.id.record));
        // record.amr already exists, so the second recording gets the next number.
        File next = new File(out, "record(1).amr");
        assertArrayEquals(third, Files.readAllBytes(next.toPath()));

        // Share sends the copy.
        Host.installShareTarget();
        tap(dialog.findViewById(R.id.share));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri is decoded before matching, since the parentheses in the name can appear
        // percent-encoded.
        assertTrue(stream.toString(), Uri.decode(stream.toString()).endsWith("record(1).amr"));

        // Delete, confirmed, removes the copy and reports it; the first recording stays.
        tap(dialog.findViewById(R.id.delete));
        // The confirmation is an androidx dialog, unlike the recorder dialog, so it is found
        // through ShadowDialog rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.exists());
        assertTrue(recording.exists());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("record(1).amr"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.prompt_delete_success)));

        dialog.dismiss();
    }

    @Test
    public void formatFolderAndJoinRules() throws Exception {
        // Recording needs a chosen folder first.
        AlertDialog dialog = openRecorder();
        tap(dialog.findViewById(R.id.record));
        assertEquals(activity.getString(R.string.select_output_folder), shownMessage());
        // Refusing to record must also leave no segment file behind.
        assertEquals(0, activity.getCacheDir().listFiles((d, n) -> n.startsWith("record_segment")).length);

        // AMR-WB: the recorder is set to the WB encoder and format.
        dialog.findViewById(R.id.amr_wb).performClick();
        chooseFolder(dialog);
        tap(dialog.findViewById(R.id.record));
        MediaRecorder recorder = state(dialog).recorder.mediaRecorder;
        assertEquals(MediaRecorder.AudioEncoder.AMR_WB, shadowOf(recorder).getAudioEncoder());
        assertEquals(MediaRecorder.OutputFormat.AMR_WB, shadowOf(recorder).getOutputFormat());
        dialog.dismiss();

        // The recorder's join: one header (WB here) followed by both bodies; a missing segment is
        // skipped; with no segment at all the output is left alone.
        byte[] a = Files.readAllBytes(Host.amr(samples, "a.amr", 1, true).toPath());
        byte[] b = Files.readAllBytes(Host.amr(samples, "b.amr", 1, true).toPath());
        File joinedFile = new File(samples, "joined.amr");
        // The missing middle path is skipped, so the result holds a's header and body followed by
        // b's body.
        AmrRecorder.joinSegments(Arrays.asList(new File(samples, "a.amr").getPath(), new File(samples, "gone.amr").getPath(),
                new File(samples, "b.amr").getPath()), joinedFile.getPath());
        assertArrayEquals(joined(a, b, 9), Files.readAllBytes(joinedFile.toPath()));
        // With only a missing segment, the file from the previous join must stay byte for byte.
        AmrRecorder.joinSegments(Arrays.asList(new File(samples, "gone.amr").getPath()), joinedFile.getPath());
        assertArrayEquals(joined(a, b, 9), Files.readAllBytes(joinedFile.toPath()));
    }

    /** A MediaRecorder whose stop fails, as a real one does when stop follows start at once. */
    @Implements(MediaRecorder.class)
    public static class StopFails extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = StopFails.class)
    public void pauseRightAfterStartReleasesTheRecorder() throws Exception {
        AlertDialog dialog = openRecorder();
        chooseFolder(dialog);
        tap(dialog.findViewById(R.id.record));
        tap(dialog.findViewById(R.id.record_pause));
        RecorderState state = state(dialog);
        // After the failed stop, the MediaRecorder reference is cleared and neither the dialog
        // state nor the recorder counts as recording.
        assertNull(state.recorder.mediaRecorder);
        assertFalse(state.recording || state.recorder.recording);
        dialog.dismiss();
    }
}
