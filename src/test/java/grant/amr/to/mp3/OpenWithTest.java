/*
 * Checks how AmrActivity reacts when the system launches it with VIEW, SEND or SEND_MULTIPLE
 * intents that carry AMR content URIs. Before each test, two AMR recordings and a text file are
 * served through MediaStoreStandIn. Each test starts the activity with opened(), reads the action
 * dialog's labels with items() and picks one with choose(). It then asserts which activity starts
 * next and what FileListState.selectedPaths holds. The selection list is shared across launches,
 * so it is emptied before each launch whose selection is checked.
 */
package grant.amr.to.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.state.FileListState;
import host.Host;
import host.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** AMR files opened with or shared into the app. */
@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {

    /**
     * Content URIs of A.amr, B.amr and Notes.txt, rebuilt in mediaFiles before every test.
     */
    Uri first, second, other;

    @Before
    public void mediaFiles() throws Exception {
        File folder = Files.createTempDirectory("amr").toFile();
        // A.amr is narrowband and B.amr is wideband (the last argument), so both AMR kinds go
        // through the same flows.
        Host.amr(folder, "A.amr", 1, false);
        Host.amr(folder, "B.amr", 1, true);
        // A non-audio file, so the tests can show that only the AMR entries of a share are kept.
        Files.writeString(new File(folder, "Notes.txt").toPath(), "not audio");
        // The media folder, an empty output folder and the storage grant are all set before any
        // test builds an activity.
        Host.mediaFolder(folder);
        Host.documentsFolder(Files.createTempDirectory("out").toFile());
        Host.grantStorage();
        first = MediaStoreStandIn.uriOf(new File(folder, "A.amr"));
        second = MediaStoreStandIn.uriOf(new File(folder, "B.amr"));
        other = MediaStoreStandIn.uriOf(new File(folder, "Notes.txt"));
        // selectedPaths belongs to a singleton that outlives each test, so it is emptied here;
        // otherwise picks from an earlier test would break the list equality checks below.
        FileListState.getInstance().selectedPaths.clear();
    }

    /** Starts the app with the intent, as the system delivers it. */
    static AmrActivity opened(Intent intent) throws Exception {
        // setup() runs create, start and resume with the given intent as the launch intent;
        // settle() then lets background work finish and post its results, such as the action
        // dialog.
        AmrActivity activity = Robolectric.buildActivity(AmrActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    static List<String> items(AlertDialog dialog) {
        List<String> labels = new ArrayList<>();
        ListView list = dialog.getListView();
        // Labels are read from the adapter rather than from laid-out rows, so every entry counts
        // even though the list is never measured.
        for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(list.getAdapter().getItem(i).toString());
        return labels;
    }

    static void choose(AlertDialog dialog, int which) {
        ListView list = dialog.getListView();
        // performItemClick fires the dialog's item listener as a tap would, and idling the main
        // looper runs what that listener posts, such as starting the next activity.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewingOneAmrFileOffersItsActions() throws Exception {
        AmrActivity activity = opened(new Intent(Intent.ACTION_VIEW).setDataAndType(first, "audio/amr"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A single AMR file gets three actions in this order: convert, cut and join.
        assertEquals(List.of(activity.getString(R.string.convert_1), activity.getString(R.string.cut_text), activity.getString(R.string.join_text)), items(dialog));

        // Index 1 is cut, which must start SplitActivity with the viewed URI as the only selected
        // path.
        choose(dialog, 1);
        assertEquals(SplitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(first.toString()), FileListState.getInstance().selectedPaths);

        // a single SEND arrives with its stream in the clip data
        FileListState.getInstance().selectedPaths.clear();
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/amr").putExtra(Intent.EXTRA_STREAM, second);
        // The stream is given both as EXTRA_STREAM and as clip data, the way a share arrives from
        // the system.
        send.setClipData(ClipData.newRawUri("", second));
        activity = opened(send);
        // Index 2 is join, which must lead to FuseActivity with the shared URI selected.
        choose((AlertDialog) ShadowDialog.getLatestDialog(), 2);
        assertEquals(FuseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(second.toString()), FileListState.getInstance().selectedPaths);
    }

    @Test
    public void sharingSeveralFilesOffersConvertOrJoinForTheAmrOnes() throws Exception {
        // The text file sits between the two recordings, so the test shows it is dropped while the
        // AMR URIs keep their order.
        ArrayList<Uri> shared = new ArrayList<>(List.of(first, other, second));
        // The whole share is typed audio/amr, so Notes.txt can only be left out by checking each
        // URI, not the intent type.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/amr").putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        List<String> both = List.of(first.toString(), second.toString());

        AmrActivity activity = opened(send);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // With several files only convert and join are offered; cut is absent.
        assertEquals(List.of(activity.getString(R.string.convert_1), activity.getString(R.string.join_text)), items(choice));
        choose(choice, 0);
        // Convert opens a second dialog holding an R.id.mp3 view rather than starting another
        // activity.
        AlertDialog convert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(convert != choice && convert.isShowing());
        assertTrue(convert.findViewById(R.id.mp3) != null);
        assertEquals(both, FileListState.getInstance().selectedPaths);

        FileListState.getInstance().selectedPaths.clear();
        // The same intent is launched again in a fresh activity to test the join branch.
        activity = opened(send);
        choose((AlertDialog) ShadowDialog.getLatestDialog(), 1);
        assertEquals(FuseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(both, FileListState.getInstance().selectedPaths);

        // nothing to convert or join: the app closes without a dialog
        int shown = ShadowDialog.getShownDialogs().size();
        // Copying send keeps its action and type but replaces the streams with only the text file.
        activity = opened(new Intent(send).putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(other))));
        assertTrue(activity.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
