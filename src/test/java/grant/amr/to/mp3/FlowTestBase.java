package grant.amr.to.mp3;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import grant.amr.to.mp3.server.RequestService;
import host.DocumentsStandIn;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the cut, join and picker tests share: a media folder of recordings and an output folder
 * in the host's stand-ins, the app's start, its dialogs, the system's pickers answered as a user
 * would, and the conversion service run the way the system runs it.
 */
abstract class FlowTestBase {

    File media;
    File out;

    /**
     * Each test gets fresh temporary folders for recordings and outputs, so nothing one test
     * writes is seen by the next.
     */
    void folders() throws Exception {
        media = Files.createTempDirectory("amr").toFile();
        out = Files.createTempDirectory("out").toFile();
        Host.mediaFolder(media);
        Host.documentsFolder(out);
        Host.grantStorage();
        // The app's shared state starts afresh with its process; the test's sandbox outlives a test.
        Host.freshStart();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static AmrActivity startApp() {
        return Robolectric.buildActivity(AmrActivity.class).setup().get();
    }

    /** Runs the main looper while background work goes on, until done holds (at most 30 s). */
    static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms. Idling the main looper first delivers what background work posted, so
        // a result posted in this round already counts. After 30 s it fails instead of hanging.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** Lets the views' short press-feedback delays pass and runs what they post. */
    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest dialog's message. */
    static String message() {
        TextView text = dialog().findViewById(android.R.id.message);
        // Null when the latest dialog has no standard message view, as with list or custom-layout
        // dialogs.
        return text == null ? null : text.getText().toString();
    }

    static void chooseItem(Dialog dialog, int position) {
        // The app shows both AppCompat and platform alert dialogs, and each has its own list
        // accessor.
        android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        // No item view is passed; the position doubles as the item id.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    static void pressButton(Dialog dialog, int which) {
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity the app started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes one intent off the started-activity queue, so activities of other types
        // started before the wanted one are dropped.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The system's folder picker answered with the output folder, with read and write grants. */
    static void pickOutputFolder(Activity activity) {
        // The pending request must be handed back to receiveResult so the result reaches the code
        // that asked for it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(DocumentsStandIn.treeUri()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the conversion service as the system would once the app asked for it, and waits until
     * its queue is done.
     */
    static RequestService runService() throws Exception {
        // Under Robolectric a started service is only recorded, not run. Building it here with
        // flags 0 and start id 1 plays the system's part.
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) throw new AssertionError("no service started");
        RequestService service = Robolectric.buildService(RequestService.class, intent).create().startCommand(0, 1).get();
        until(() -> service.status == 6);
        return service;
    }

    List<File> outputs() {
        List<File> files = new ArrayList<>();
        File[] all = out.listFiles();
        // listFiles can give null. Zero-length files in the folder are not counted as outputs.
        if (all != null)
            for (File f : all)
                if (f.length() > 0) files.add(f);
        return files;
    }

        static void layout(View v) {
        // A fixed 1080×1920 screen gives rows real heights, which drag distances are measured in.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * The host's media framework for a recording the app will decode from path: the platform
     * reads the AMR track and its decoder gives 16-bit PCM. Robolectric has neither, so ffmpeg
     * decodes the file ahead and the extractor serves that PCM through a pass-through decoder.
     */
    static void decodable(File amr, String path) throws Exception {
        File pcm = File.createTempFile("pcm", ".raw");
        // Decodes to raw signed 16-bit little-endian mono.
        Process p = new ProcessBuilder(Host.ffmpeg(), "-y", "-i", amr.getAbsolutePath(), "-f", "s16le", "-ac", "1", pcm.getAbsolutePath())
                .redirectErrorStream(true).start();
        // Reading the merged output to its end keeps ffmpeg from blocking on a full pipe before
        // waitFor.
        p.getInputStream().readAllBytes();
        p.waitFor();
        byte[] samples = Files.readAllBytes(pcm.toPath());
        // Only a probe showing 16000 Hz counts as wideband; anything else is taken as 8000 Hz
        // narrowband.
        int rate = Host.probe(amr).contains("16000 Hz") ? 16000 : 8000;
        MediaFormat format = MediaFormat.createAudioFormat(rate == 8000 ? "audio/3gpp" : "audio/amr-wb", rate, 1);
        // Two bytes per sample; the extractor wants microseconds. For example, 16000 bytes at 8000
        // Hz give 8000 samples and 1,000,000 µs.
        format.setLong(MediaFormat.KEY_DURATION, samples.length / 2 * 1000000L / rate);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
        // The player's duration is in milliseconds (the same example gives 1000 ms), with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(samples.length / 2 * 1000 / rate, 0));
    }

    /** Where the app copies a picked document before it decodes it. */
    static String cachedCopy(String name) {
        // The first external files directory, under its "uri" subfolder.
        return new File(app().getExternalFilesDirs(null)[0], "uri" + File.separator + name).getAbsolutePath();
    }
}
