package grant.amr.to.mp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.adapter.AmrListAdapter;
import host.Host;
import host.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cut screen from a file's action dialog to the shorter file in the chosen folder. */
@RunWith(RobolectricTestRunner.class)
public class CutTest extends FlowTestBase {

    @Before
    public void setUp() throws Exception {
        folders();
    }

    /** Opens the cut screen on a file of the list through its row's action dialog. */
    SplitActivity openCut(AmrActivity main, String name) throws Exception {
        RecyclerView list = Host.find(main.optionsFragment.getView(), RecyclerView.class);
        // The row shows up once the media scan is done.
        AmrListAdapter.AmrViewHolder[] found = new AmrListAdapter.AmrViewHolder[1];
        until(() -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                AmrListAdapter.AmrViewHolder row = (AmrListAdapter.AmrViewHolder) list.getChildViewHolder(list.getChildAt(i));
                if (name.contentEquals(row.fileNameView.getText())) found[0] = row;
            }
            return found[0] != null;
        });
        tap(found[0].cardView);
        // Item 1 of the action dialog is cut, item 0 is convert.
        chooseItem(dialog(), 1);
        SplitActivity cut = next(main, SplitActivity.class);
        // The recording is decoded on the loader's thread.
        until(() -> cut.loadThread == null || !cut.loadThread.isAlive());
        ShadowLooper.idleMainLooper();
        return cut;
    }

    static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP at the same y, 50 ms apart, make one drag gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    static void type(TextView field, String text) {
        // Focus is taken and dropped around the edit, as typing would do, so the field's focus
        // handling runs.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    /**
     * Sets the range in the fields, saves it to the output folder and returns the new file, which
     * must last as long as the range the markers came to.
     */
    File save(SplitActivity cut, String from, String to, String name) throws Exception {
        type(cut.startInput, from);
        type(cut.endInput, to);
        // Positions are whole pixels, so the range the markers came to meets the typed one only
        // within 0.05 s.
        double range = Double.parseDouble(cut.formatTime(cut.endPos)) - Double.parseDouble(cut.formatTime(cut.startPos));
        assertEquals(Double.parseDouble(to) - Double.parseDouble(from), range, 0.05);
        tap(cut.findViewById(R.id.cut_song_holder));
        Dialog options = dialog();
        tap(options.findViewById(R.id.select_path));
        pickOutputFolder(cut);
        ((TextView) options.findViewById(R.id.file_name)).setText(name);
        tap(options.findViewById(R.id.convert));
        assertTrue(cut.isFinishing());
        runService();
        // The cut keeps the source's AMR kind, so the output ends in .amr.
        File saved = new File(out, name + ".amr");
        assertEquals(range, Host.seconds(saved), 0.05);
        return saved;
    }

    @Test
    public void cutSavesTheChosenRange() throws Exception {
        File song = Host.amr(media, "Song.amr", 3, false);
        File talk = Host.amr(media, "Talk.amr", 3, true);
        decodable(song, cachedCopy("Song.amr"));
        decodable(talk, cachedCopy("Talk.amr"));
        AmrActivity main = startApp();
        SplitActivity cut = openCut(main, "Song.amr");

        // The whole 3 s recording is on the waveform and the markers span it.
        assertTrue(cut.waveform.initialized);
        assertTrue(cut.soundFile.frameCount >= 23);
        assertEquals(0, cut.waveform.selectionStart);
        assertEquals(cut.maxOffset, cut.waveform.selectionEnd);
        // The full waveform width converts back to the 3 s recording within 0.1 s.
        assertEquals(3.0, cut.waveform.pixelsToMillisecs(cut.maxOffset) / 1000.0, 0.1);

        // A configuration change the screen handles itself keeps the waveform's length as bound.
        int length = cut.maxOffset;
        cut.onConfigurationChanged(cut.getResources().getConfiguration());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(length, cut.maxOffset);

        // Dragging the end marker 10 px left moves the end and its field with it.
        drag(cut.endMarker, 500, 490);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The end marker started at maxOffset, so the drag leaves it 10 px short.
        assertEquals(cut.maxOffset - 10, cut.endPos);
        assertEquals(cut.formatTime(cut.maxOffset - 10), cut.endInput.getText().toString());

        // The fields set the range; the saved file holds just that range, in the source's AMR kind.
        assertTrue(Host.probe(save(cut, "1.00", "2.50", "Song part")).contains("amr_nb"));
        assertTrue(Host.probe(save(openCut(main, "Talk.amr"), "0.50", "2.00", "Talk part")).contains("amr_wb"));
    }

    @Test
    public void wrongAndUnreadableFilesGiveTheirMessages() throws Exception {
        File tune = new File(media, "Tune.mp3");
        Files.write(tune.toPath(), new byte[]{1, 2, 3});
        File broken = new File(media, "Broken.amr");
        // Only the AMR header with no frames, so decoding fails.
        Files.write(broken.toPath(), "#!AMR\n".getBytes());
        AmrActivity main = startApp();

        // The cut button with nothing selected opens the system's picker; only AMR is taken.
        tap(main.findViewById(R.id.cut));
        SplitActivity cut = next(main, SplitActivity.class);
        // A configuration change before any file is loaded is passed on to the framework, which
        // checks it as the system does.
        ReflectionHelpers.setField(cut, "mCalled", false);
        cut.onConfigurationChanged(cut.getResources().getConfiguration());
        assertTrue(ReflectionHelpers.getField(cut, "mCalled"));
        chooseItem(dialog(), 0);
        Intent request = shadowOf(cut).getNextStartedActivityForResult().intent;
        // An mp3 from the picker is refused by its type.
        shadowOf(cut).receiveResult(request, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.uriOf(tune)));
        ShadowLooper.idleMainLooper();
        assertEquals(cut.getString(R.string.prompt_wrong_file), message());

        // A recording the platform can't decode gives the read error.
        cut = openCut(main, "Broken.amr");
        assertEquals(cut.getString(R.string.read_error), message());

        // Another file opened from the menu leaves one field refresher running, not two.
        android.os.Handler first = cut.handler;
        shadowOf(cut).clickMenuItem(R.id.action_new);
        chooseItem(dialog(), 0);
        request = shadowOf(cut).getNextStartedActivityForResult().intent;
        shadowOf(cut).receiveResult(request, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.uriOf(broken)));
        // Waits for the loader, so the old handler has already been replaced when it is checked.
        cut.loadThread.join();
        ShadowLooper.idleMainLooper();
        // The old handler must be replaced and hold no pending updateTask.
        assertTrue(cut.handler != first && !first.hasCallbacks(cut.updateTask));
    }
}
