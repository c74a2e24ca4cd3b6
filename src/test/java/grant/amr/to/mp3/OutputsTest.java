/*
 * Exercises the outputs tab of AmrActivity and MediaPlayerActivity against real files. converted()
 * makes an MP3 and an AMR file in the output folder, plus a file that is deleted after its row is
 * written. It inserts rows for all three into MediaDatabase's media table, keyed by their
 * DocumentsStandIn URIs. outputsTab() starts the app and switches the pager to page 1, names()
 * lays the list out and reads the visible rows, and tap() clicks a view and advances the main
 * looper 100 ms. Each test then asserts on started intents, files on disk, database rows or the
 * shown list.
 */
package grant.amr.to.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import app.database.MediaDatabase;
import app.fragment.OutputFragment;
import app.model.OutputItem;
import host.DocumentsStandIn;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The outputs tab, playing and sharing a converted file. */
@RunWith(RobolectricTestRunner.class)
public class OutputsTest {

    File out;
    Context ctx;
    /**
     * Document URI strings of Older.mp3 and Newer.amr, exactly as stored in the media table.
     */
    String older, newer;

    /** Two converted files (rows as RequestService writes them) and one row whose file is gone. */
    @Before
    public void converted() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        out = Files.createTempDirectory("out").toFile();
        Host.mediaFolder(Files.createTempDirectory("amr").toFile());
        Host.documentsFolder(out);
        Host.grantStorage();
        // ffmpeg writes a one-second lavfi sine tone as Older.mp3; the extension sets the output
        // format.
        Host.run("-y", "-f", "lavfi", "-i", "sine=duration=1", new File(out, "Older.mp3").getAbsolutePath());
        Host.amr(out, "Newer.amr", 1, false);
        // Gone.mp3 must exist for findFile to return its URI; it is deleted once its row is
        // written, leaving a row with no file behind it.
        new File(out, "Gone.mp3").createNewFile();
        DocumentFile tree = DocumentFile.fromTreeUri(ctx, DocumentsStandIn.treeUri());
        older = tree.findFile("Older.mp3").getUri().toString();
        String gone = tree.findFile("Gone.mp3").getUri().toString();
        newer = tree.findFile("Newer.amr").getUri().toString();
        MediaDatabase db = new MediaDatabase(ctx);
        // Rows go in as older, gone, newer; the tab later shows Newer.amr before Older.mp3 and
        // leaves Gone.mp3 out.
        for (String path : new String[]{older, gone, newer}) {
            ContentValues values = new ContentValues();
            values.put("media_file_path", path);
            // Only media_file_path is given, so the other columns take their defaults or null.
            db.helper.getWritableDatabase().insert("media", null, values);
        }
        new File(out, "Gone.mp3").delete();
        // Registers another app for audio shares, so the share intent has somewhere to resolve.
        Host.installShareTarget();
    }

    AmrActivity activity;

    /** The started app switched to its second tab (the outputs); returns its list. */
    RecyclerView outputsTab() throws Exception {
        activity = Robolectric.buildActivity(AmrActivity.class).setup().get();
        Host.settle();
        // Page 1 is the outputs tab; settling again lets its fragment finish loading rows.
        activity.pager.setCurrentItem(1);
        Host.settle();
        OutputFragment page = activity.outputFragment;
        return page.recyclerView;
    }

    static List<String> names(RecyclerView list) {
        // Measuring and laying out at 1080 by 4000 makes the RecyclerView create and bind child
        // rows; without it getChildCount stays at zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows whose cv view is not visible are skipped, so only shown outputs are named.
            if (row.findViewById(R.id.cv).getVisibility() == View.VISIBLE)
                names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    static void tap(View v) {
        v.performClick();
        // Advancing the looper by 100 ms runs what the click posts, including tasks delayed up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

        @Test
    public void listsExistingOutputsNewestFirstAndPlaysAndSharesThem() throws Exception {
        RecyclerView list = outputsTab();
        assertEquals(List.of("Newer.amr", "Older.mp3"), names(list));

        // Child 1 is Older.mp3, given the order asserted just above.
        tap(list.getChildAt(1).findViewById(R.id.play));
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The PATH extra carries the stored document URI string unchanged.
        assertEquals(older, play.getStringExtra("PATH"));

        tap(list.getChildAt(1).findViewById(R.id.share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share must grant read access to the URI so the receiving app can open it.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renameChangesFileAndRowAndDeleteRemovesBothAfterConfirming() throws Exception {
        RecyclerView list = outputsTab();

        tap(list.getChildAt(1).findViewById(R.id.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text is entered without an extension, yet the file becomes Renamed.mp3, so the
        // extension is kept.
        Host.find(rename.getWindow().getDecorView(), EditText.class).setText("Renamed");
        tap(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(out, "Older.mp3").exists());
        assertTrue(new File(out, "Renamed.mp3").exists());
        List<String> rows = new ArrayList<>();
        // listMedia reads the rows again from the database, so this checks the stored state rather
        // than the adapter's copy.
        for (OutputItem item : new MediaDatabase(ctx).listMedia()) rows.add(item.path);
        // The renamed file has a new document URI, and the row must now hold it instead of the old
        // one.
        String renamed = DocumentFile.fromTreeUri(ctx, DocumentsStandIn.treeUri()).findFile("Renamed.mp3").getUri().toString();
        assertTrue(rows.contains(renamed));
        assertFalse(rows.contains(older));
        assertEquals(List.of("Newer.amr", "Renamed.mp3"), names(list));

        // Child 0 is Newer.amr.
        tap(list.getChildAt(0).findViewById(R.id.delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The file still exists while the dialog is open: deletion waits for the positive button.
        assertTrue(new File(out, "Newer.amr").exists());
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(out, "Newer.amr").exists());
        rows.clear();
        for (OutputItem item : new MediaDatabase(ctx).listMedia()) rows.add(item.path);
        assertFalse(rows.contains(newer));
        assertTrue(rows.contains(renamed));
        assertEquals(List.of("Renamed.mp3"), names(list));
    }

    @Test
    public void afterAPauseAndResumeTheTabTakesEachBroadcastOnce() throws Exception {
        // The controller is kept so that the activity can be paused and resumed before the
        // broadcast.
        ActivityController<AmrActivity> started = Robolectric.buildActivity(AmrActivity.class).setup();
        Host.settle();
        started.pause().resume();
        int toasts = ShadowToast.shownToastCount();
        // A COMPLETED status on amr.request.broadcast must produce exactly one more toast, which
        // shows the broadcast is handled once after the pause and resume.
        ctx.sendBroadcast(new Intent("amr.request.broadcast").putExtra("AMR_WORKING", "COMPLETED"));
        Host.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void playerPlaysTheFileOffersAPlayerWhenItCannotAndSharesFromItsMenu() throws Exception {
        AmrActivity amr = Robolectric.buildActivity(AmrActivity.class).setup().get();
        // startMediaPlayer only records the started intent, so the player is then built from that
        // intent by hand.
        app.share.FileActions.startMediaPlayer(amr, newer);
        Intent play = shadowOf(amr).getNextStartedActivity();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        assertEquals(newer, shadowOf(player.videoView).getVideoURIString());
        // The START state means playback was started on the video view.
        assertEquals(ShadowVideoView.START, shadowOf(player.videoView).getCurrentVideoState());
        // The action bar title is the file's display name, taken from its document URI.
        assertEquals("Newer.amr", player.getSupportActionBar().getTitle());

        // Calling the error listener with MEDIA_ERROR_UNKNOWN stands for a file the platform
        // cannot play.
        shadowOf(player.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The neutral button opens a VIEW intent whose data searches for an AMR audio player.
        tap(error.getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent store = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(".amr+audio+player"));

        // The share menu item must send the same document URI as EXTRA_STREAM.
        shadowOf(player).clickMenuItem(R.id.action_share_file);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
