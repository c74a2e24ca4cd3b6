/*
 * Drives the conversion flow end to end under Robolectric. Host builds AMR recordings in per-test
 * temp folders and prepares storage before AmrActivity starts. Rows in the options list are then
 * checked or tapped, the convert dialog is filled, and the folder picker is answered with the
 * DocumentsStandIn tree URI. Robolectric only records service starts, so RequestService is built
 * and run by hand. The results are checked through Host.probe, the media database, the outputs tab
 * and toasts. The helpers depend on order: setUp, then start, then row/convertOne/pickFolder, then
 * runQueue; the last two tests call the naming builders and the queue store directly.
 */
package app.convert;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import app.database.MediaDatabase;
import app.model.OutputItem;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;
import grant.amr.to.mp3.server.RequestService;

import host.DocumentsStandIn;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The convert dialog from the main screen, the request queue, RequestService
 * running ffmpeg, the outputs tab's broadcasts, cancel and failure, and the remembered folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /**
     * Gives each test its own media and output folders, removed after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * media holds the input recordings; out is the folder behind the documents tree, so results
     * are read by listing it.
     */
    File media, out;
    /**
     * Set only by start(); every helper that reads it needs start() to have run first.
     */
    AmrActivity activity;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive one test in the shared sandbox.
        Host.freshStart();
        media = temp.newFolder("media");
        out = temp.newFolder("out");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Folders and the storage grant go to Host before the activity is built, so the screen created
     * by setup() already sees them; Host.settle runs after so assertions see the settled screen.
     */
    void start() throws Exception {
        Host.mediaFolder(media);
        Host.documentsFolder(out);
        Host.grantStorage();
        activity = Robolectric.buildActivity(AmrActivity.class).setup().get();
        Host.settle();
    }

    /** Performs the click and runs the app's short click delays. */
    static void click(View v) {
        v.performClick();
        // Moving the main looper 200 ms ahead runs callbacks the click posted with a delay, which
        // performClick alone leaves queued.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    View row(String name) {
        // Measuring and laying out at a fixed 1080 by 4000 px makes the list create and bind its
        // child rows; the tall height leaves room for every row these tests create.
        RecyclerView list = Host.find(activity.optionsFragment.getView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.file_name);
            // Rows whose name label is hidden are skipped, and the match is on the exact label
            // text.
            if (label != null && label.getVisibility() == View.VISIBLE && name.contentEquals(label.getText()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

        /** Taps the row and chooses "convert" in its action dialog. */
    ConvertDialog convertOne(String name) {
        click(row(name).findViewById(R.id.cv));
        // The tap on the card shows an action dialog; the latest dialog is taken as that one.
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 0, 0);
        // Idling runs the item-click handling so activity.convertDialog is set before it is
        // returned.
        ShadowLooper.idleMainLooper();
        return activity.convertDialog;
    }

    /** "Select path", answered by the host's tree picker with the documents folder. */
    void pickFolder(ConvertDialog dialog) {
        click(dialog.dialog.findViewById(R.id.select_path));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentsStandIn.treeUri())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        ShadowLooper.idleMainLooper();
    }

    /** Plays the host: runs the service the app started until its queue is done. */
    RequestService runQueue() throws Exception {
        // Takes the oldest recorded service start, checks it targets RequestService and builds the
        // service with that intent; startCommand passes flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RequestService.class.getName(), started.getComponent().getClassName());
        RequestService service = Robolectric.buildService(RequestService.class, started).create().startCommand(0, 1).get();
        // Status 6 is the value the test treats as the end of the queue.
        waitFor(() -> service.status == 6);
        Host.settle();
        return service;
    }

    /**
     * Polls up to 1200 times with 50 ms sleeps, so at least 60 s, idling the main looper each
     * round so callbacks posted to it run; it fails with "timed out" if the condition never holds.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    List<String> mediaRows() {
        List<String> rows = new ArrayList<>();
        // Only each row's path is kept, in the order listMedia returns them.
        for (OutputItem item : new MediaDatabase(app).listMedia()) rows.add(item.path);
        return rows;
    }

    static String doc(String name) {
        return DocumentsStandIn.treeUri() + "/document/primary%3A" + name.replace(" ", "%20");
    }

    @Test
    public void twoSelectedFilesConvertToMp3InTheChosenFolderOneAfterAnother() throws Exception {
        Host.amr(media, "Birthday song.amr", 2, false);
        Host.amr(media, "Interview.amr", 3, true);
        start();
        // Interview is checked before Birthday song; the media-row assertion below depends on this
        // order.
        click(row("Interview.amr").findViewById(R.id.is_checked));
        click(row("Birthday song.amr").findViewById(R.id.is_checked));
        click(activity.findViewById(R.id.convert_holder));
        ConvertDialog dialog = activity.convertDialog;
        pickFolder(dialog);
        click(dialog.dialog.findViewById(R.id.convert));
        // A convert click clears the dialog field, so a null here shows the dialog was closed.
        assertNull(dialog.dialog);

        RequestService service = runQueue();

        // Compared as sets because File.list gives no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("Interview.mp3", "Birthday song.mp3")), new HashSet<>(Arrays.asList(out.list())));
        assertTrue(Host.probe(new File(out, "Interview.mp3")).contains("Audio: mp3"));
        assertTrue(Host.probe(new File(out, "Birthday song.mp3")).contains("Audio: mp3"));
        // In the order they were selected, each its own row.
        assertEquals(Arrays.asList(doc("Interview.mp3"), doc("Birthday song.mp3")), mediaRows());
        View tab = activity.outputFragment.rootView;
        assertEquals(2, activity.outputFragment.adapter.items.size());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.prompt_conversion_complete)));
        // The progress bar and the "2/2" count come from the broadcasts sent while the queue ran.
        assertTrue(((ProgressBar) tab.findViewById(R.id.request_progress)).getProgress() > 0);
        assertEquals("2/2", ((TextView) tab.findViewById(R.id.count_info)).getText().toString());
        // Once the queue is done, the stored request list is empty and the service has stopped
        // itself.
        assertEquals(0, ConvertRequests.loadRequests(app).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void oneFileToM4aWithACustomVbrChoiceAndTheFolderIsRemembered() throws Exception {
        Host.amr(media, "Voice note.amr", 2, false);
        start();
        ConvertDialog dialog = convertOne("Voice note.amr");
        click(dialog.dialog.findViewById(R.id.m4a));
        // The customization switch shows the bitrate spinner; index 1 of its list is the VBR entry
        // asserted next.
        click(dialog.dialog.findViewById(R.id.customization));
        Spinner bitrate = dialog.dialog.findViewById(R.id.bitrate);
        bitrate.setSelection(1);
        assertEquals("128 kb/s VBR", bitrate.getSelectedItem());
        pickFolder(dialog);
        click(dialog.dialog.findViewById(R.id.convert));

        runQueue();

        // The arguments of the most recent ffmpeg session, the M4A conversion, are searched for
        // flags and the value after each.
        List<String> args = Arrays.asList(FFmpegKitConfig.getLastSession().getArguments());
        int vbr = args.indexOf("-vbr");
        assertEquals("128k", args.get(args.indexOf("-b:a") + 1));
        // The second of the format's five VBR choices ranks 4.
        assertEquals("4", args.get(vbr + 1));
        assertTrue(Host.probe(new File(out, "Voice note.m4a")).contains("Audio: aac"));

        // The next dialog starts in the folder chosen before, and with the quality its radio shows.
        dialog = convertOne("Voice note.amr");
        assertEquals(".../" + out.getName() + "/", ((TextView) dialog.dialog.findViewById(R.id.selected_picture_path)).getText().toString());
        click(dialog.dialog.findViewById(R.id.convert));
        runQueue();
        // No picker was launched this time, so the earlier folder was used.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(Host.probe(new File(out, "Voice note.mp3")).contains("Audio: mp3"));
        // With the MP3 quality radio, the last session uses -qscale:a rather than a bitrate.
        assertTrue(Arrays.asList(FFmpegKitConfig.getLastSession().getArguments()).contains("-qscale:a"));
    }

    @Test
    public void cancelAndFailureEndTheirRequestAndTheNextOneRuns() throws Exception {
        File recording = Host.amr(media, "Short.amr", 2, false);
        // An hour of AMR frames, so the conversion is still running when the cancel comes.
        byte[] frames = Files.readAllBytes(recording.toPath());
        ByteArrayOutputStream hour = new ByteArrayOutputStream();
        hour.write(frames);
        // Each copy skips the first 6 bytes, the "#!AMR\n" header, so the file has one header
        // followed by 1801 copies of the frames.
        for (int i = 0; i < 1800; i++) hour.write(frames, 6, frames.length - 6);
        Files.write(new File(media, "Long.amr").toPath(), hour.toByteArray());
        // A valid header followed by text instead of frames, for the failing request.
        Files.write(new File(media, "Broken.amr").toPath(), "#!AMR\nno audio".getBytes());
        start();
        // Selection order sets queue order: Long runs first and is cancelled, Broken fails next,
        // Short runs last.
        click(row("Long.amr").findViewById(R.id.is_checked));
        click(row("Broken.amr").findViewById(R.id.is_checked));
        click(row("Short.amr").findViewById(R.id.is_checked));
        click(activity.findViewById(R.id.convert_holder));
        pickFolder(activity.convertDialog);
        click(activity.convertDialog.dialog.findViewById(R.id.convert));

        // The service is built here instead of through runQueue, because the test must act while
        // the first request is still running.
        Intent started = shadowOf(app).getNextStartedService();
        RequestService service = Robolectric.buildService(RequestService.class, started).create().startCommand(0, 1).get();
        // The outputs tab learns the running session from the working broadcasts.
        waitFor(() -> activity.outputFragment.executionId != -1);
        // The output already exists mid-conversion; after the cancel it must be gone.
        assertTrue(new File(out, "Long.mp3").exists());
        click(activity.outputFragment.rootView.findViewById(R.id.cancel_request));
        waitFor(() -> service.status == 6);
        Host.settle();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.prompt_conversion_cancelled)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.prompt_conversion_failed)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.prompt_conversion_complete)));
        // The cancelled and the failed outputs are gone; the last request still ran.
        assertEquals(Arrays.asList("Short.mp3"), Arrays.asList(out.list()));
        assertEquals(Arrays.asList(doc("Short.mp3")), mediaRows());
    }

    @Test
    public void aJoinOrCutWithNoNameIsNamedAfterItsInput() throws Exception {
        // No activity is started; the builders are called directly on a request with no file name.
        Host.documentsFolder(out);
        Host.amr(out, "Morning.amr", 1, false);
        ConvertRequest request = new ConvertRequest();
        // Two copies of the same document, joined with the same "##@@##" separator the queue test
        // uses between source paths.
        request.sourcePaths = doc("Morning.amr") + "##@@##" + doc("Morning.amr");
        request.destinationPaths = DocumentsStandIn.treeUri().toString();
        request.extensions = 1;
        request.quality = 1;
        FfmpegArgsBuilder join = new FfmpegArgsBuilder(app, request);
        join.buildArgs();
        assertEquals("Morning.mp3", join.outputName);
        request.sourcePaths = doc("Morning.amr");
        // The same request, now with one source, goes through the other builder, whose name gets a
        // "(1)" suffix.
        ConversionCommand cut = new ConversionCommand(app, request);
        cut.buildArguments();
        assertEquals("Morning(1).mp3", cut.outputName);
    }

    /**
     * Saves two requests of different types and checks that each field, cutStart and cutEnd
     * included, comes back equal in the same order.
     */
    @Test
    public void theQueueSurvivesASaveAndALoad() {
        ConvertRequest convert = new ConvertRequest();
        convert.fileName = "Song";
        convert.sourcePaths = "content://media/external/file/3";
        convert.destinationPaths = DocumentsStandIn.treeUri().toString();
        convert.bitrates = "192 kb/s CBR";
        convert.sampleRates = "44100 Hz";
        convert.channels = "1";
        convert.extensions = 13;
        convert.quality = 5;
        convert.requestType = 1;
        ConvertRequest join = new ConvertRequest();
        join.sourcePaths = "content://media/external/file/1##@@##content://media/external/file/2##@@##content://media/external/file/3";
        join.destinationPaths = DocumentsStandIn.treeUri().toString();
        join.extensions = 8;
        join.quality = 2;
        join.requestType = 2;

        ConvertRequests.saveRequests(app, new ArrayList<>(Arrays.asList(convert, join)));
        List<ConvertRequest> loaded = ConvertRequests.loadRequests(app);

        assertEquals(2, loaded.size());
        for (int i = 0; i < 2; i++) {
            ConvertRequest saved = i == 0 ? convert : join, back = loaded.get(i);
            assertEquals(saved.fileName, back.fileName);
            assertEquals(saved.cutStart, back.cutStart);
            assertEquals(saved.cutEnd, back.cutEnd);
            assertEquals(saved.sourcePaths, back.sourcePaths);
            assertEquals(saved.destinationPaths, back.destinationPaths);
            assertEquals(saved.bitrates, back.bitrates);
            assertEquals(saved.sampleRates, back.sampleRates);
            assertEquals(saved.channels, back.channels);
            assertEquals(saved.extensions, back.extensions);
            assertEquals(saved.quality, back.quality);
            assertEquals(saved.requestType, back.requestType);
        }
    }
}
