package host;

import android.Manifest;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does for the app under Robolectric: its media and documents providers
 * over real folders, the user's permission grants, and short AMR recordings made with ffmpeg.
 */
public final class Host {

    public static String ffmpeg() {
        // Returns the path of the ffmpeg executable that JavaCPP bundles, extracting it if needed.
        return Loader.load(ffmpeg.class);
    }

    /** Runs the ffmpeg program and returns its output (stderr merged). */
    public static String run(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = ffmpeg();
        System.arraycopy(args, 0, cmd, 1, args.length);
        // ffmpeg logs to stderr, so that stream is merged in. Reading everything before waitFor
        // keeps a full pipe from blocking the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    /** A sine tone of the given length as AMR-NB (or AMR-WB) in dir. */
    public static File amr(File dir, String name, double seconds, boolean wb) throws Exception {
        File f = new File(dir, name);
        // AMR-NB takes 8 kHz mono and AMR-WB 16 kHz mono; 12.2k and 23.85k are each codec's
        // highest bitrate.
        run("-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-ar", wb ? "16000" : "8000", "-ac", "1",
                "-c:a", wb ? "libvo_amrwbenc" : "libopencore_amrnb", "-b:a", wb ? "23.85k" : "12.2k", f.getAbsolutePath());
        return f;
    }

    /** Duration in seconds and the codec of a file, as ffmpeg reads them back. */
    public static String probe(File f) throws Exception {
        // Decoding into the null muxer makes ffmpeg print progress lines that carry "time=".
        return run("-hide_banner", "-i", f.getAbsolutePath(), "-f", "null", "-");
    }

    public static double seconds(File f) throws Exception {
        String out = probe(f);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)").matcher(out);
        double t = -1;
        while (m.find()) t = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
        return t;
    }

    public static void mediaFolder(File dir) {
        MediaStoreStandIn.folder = dir;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    public static void documentsFolder(File dir) {
        DocumentsStandIn.root = dir;
        Robolectric.setupContentProvider(DocumentsStandIn.class, DocumentsStandIn.AUTHORITY);
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    /** Lets background work (scans, conversions) finish and runs what it posts to the main thread. */
    public static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms give background threads about a second to post their results; the
        // final idle runs the last of those posts.
        for (int i = 0; i < 50; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The first view of the given type in the tree under root, or null. */
    public static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Installs another app that receives shared audio (ACTION_SEND). */
    public static void installShareTarget() throws android.content.IntentFilter.MalformedMimeTypeException {
        android.content.ComponentName receiver = new android.content.ComponentName("other.app", "other.app.Receive");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(receiver);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_SEND);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        pm.addIntentFilterForActivity(receiver, filter);
    }

    /** Drops the app's shared state, as a fresh process start has none. */
    public static void freshStart() {
        // These static singletons would otherwise keep their values across tests in the same JVM.
        app.state.FileListState.instance = null;
        app.state.ActivityHolder.instance = null;
        app.state.CounterState.instance = null;
        app.state.FlagState.instance = null;
    }

    private Host() {
    }
}
