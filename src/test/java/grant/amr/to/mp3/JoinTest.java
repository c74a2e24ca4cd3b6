package grant.amr.to.mp3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.convert.ConvertRequests;
import app.state.FileListState;
import host.Host;
import host.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The join screen from the selected files to one file in the chosen folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPaint.class)
public class JoinTest extends FlowTestBase {

    File first;
    File second;

    @Before
    public void setUp() throws Exception {
        folders();
        first = Host.amr(media, "First.amr", 1, false);
        second = Host.amr(media, "Second.amr", 2, false);
    }

    /** The join screen over the files selected in the list, as the join button opens it. */
    FuseActivity openJoin(File... files) {
        // The screen reads the selection when it is built, so the URIs must be added before setup;
        // the order of the adds is the order of the rows.
        for (File f : files) FileListState.getInstance().selectedPaths.add(uri(f));
        shown = Robolectric.buildActivity(FuseActivity.class).setup();
        return shown.get();
    }

    /**
     * Set by openJoin so a test can later pause, stop and destroy the same screen it opened.
     */
    ActivityController<FuseActivity> shown;

    static String name(FuseActivity join, int row) {
        return ((TextView) join.dragLayout.getChildAt(row).findViewById(R.id.file_name)).getText().toString();
    }

    /**
     * Read before the service runs; the test expects the URIs in row order joined by "##@@##".
     */
    String queued;

    /**
     * Joins the screen's files to the given format button and returns what the service made;
     * queued keeps the inputs of the request it queued.
     */
    List<File> join(FuseActivity join, int formatButton, String name) throws Exception {
        // The join button opens the settings dialog, which dialog() then returns as the latest one
        // shown.
        tap(join.findViewById(R.id.join_holder));
        Dialog settings = dialog();
        settings.findViewById(formatButton).performClick();
        ((TextView) settings.findViewById(R.id.file_name)).setText(name);
        // This tap starts the folder picker for a result, so it must come before pickOutputFolder,
        // which answers that started request.
        tap(settings.findViewById(R.id.select_path));
        pickOutputFolder(join);
        tap(settings.findViewById(R.id.convert));
        // Takes the first saved request, which assumes this join queued the only one.
        queued = ConvertRequests.loadRequests(join).get(0).sourcePaths;
        runService();
        // outputs lists every non-empty file in the output folder, so a file left by an earlier
        // join would be counted too.
        return outputs();
    }

    /**
     * The handle gets down, move and up events 50 ms apart, all at x 10. The last two are shifted
     * by the given pixels from y 10. For example, a row 200 px high with by 300 ends at y 310.
     */
    static void dragRow(FuseActivity join, int row, float by) {
        View handle = join.dragLayout.getChildAt(row).findViewById(R.id.cv);
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + by, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + by, 0));
    }

    static String uri(File f) {
        return MediaStoreStandIn.uriOf(f).toString();
    }

    @Test
    public void joinsTheShownOrderToAmrNbAndAmrWb() throws Exception {
        double sum = Host.seconds(first) + Host.seconds(second);
        FuseActivity join = openJoin(first, second);
        layout(join.getWindow().getDecorView());
        assertEquals(Arrays.asList("First.amr", "Second.amr"), Arrays.asList(name(join, 0), name(join, 1)));

        // Dragging the first row below the second swaps them, and the rows are rebuilt so.
        dragRow(join, 0, join.dragLayout.getChildAt(0).getHeight() * 1.5f);
        // The rebuild after a drop happens on delayed posts, which 1.1 s of idling lets run.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Second.amr", "First.amr"), Arrays.asList(name(join, 0), name(join, 1)));

        List<File> made = join(join, R.id.amr_nb, "Both");
        // The request follows the order shown after the swap, so the second file comes first.
        assertEquals(uri(second) + "##@@##" + uri(first), queued);
        assertEquals(1, made.size());
        assertTrue(Host.probe(made.get(0)).contains("amr_nb"));
        assertEquals(sum, Host.seconds(made.get(0)), 0.1);

        // Removed so that the second join's outputs hold only its own file.
        made.get(0).delete();
        made = join(openJoin(first, second), R.id.amr_wb, "Both wide");
        assertEquals(1, made.size());
        assertTrue(Host.probe(made.get(0)).contains("amr_wb"));
        assertEquals(sum, Host.seconds(made.get(0)), 0.1);
    }

    @Test
    public void removeAsksFirstAndOneFileGetsTheTwoFilesPrompt() throws Exception {
        FuseActivity join = openJoin(first, second);
        layout(join.getWindow().getDecorView());

        tap(join.dragLayout.getChildAt(0).findViewById(R.id.delete));
        // The negative button cancels, so both files stay.
        pressButton(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, join.selectedFiles.size());

        tap(join.dragLayout.getChildAt(0).findViewById(R.id.delete));
        pressButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(uri(second)), join.selectedFiles);
        assertEquals(1, join.dragLayout.getChildCount());
        assertEquals("Second.amr", name(join, 0));

        // With one file left, the join button shows the two-files prompt and saves no request.
        tap(join.findViewById(R.id.join_holder));
        assertEquals(join.getString(R.string.prompt_select_two_file), message());
        assertEquals(0, ConvertRequests.loadRequests(join).size());

        // Left without a join, the screen empties the selection: a join from another row lists only that row.
        shown.pause().stop().destroy();
        join = openJoin(first);
        assertEquals(Arrays.asList(uri(first)), join.selectedFiles);
    }
}
