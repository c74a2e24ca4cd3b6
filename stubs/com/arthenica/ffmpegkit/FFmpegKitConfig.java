// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more and whose
// native part would not load on the JVM: global callbacks, the session history, the choice of
// ffmpeg program, and SAF parameters (content Uris turned into temporary files the program can use).
package com.arthenica.ffmpegkit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FFmpegKitConfig {

    /** Completed sessions kept for getLastSession/getLastCompletedSession. */
    private static final int SESSION_HISTORY_SIZE = 10;
    /**
     * Path of the bytedeco program, shared through a system property so that a second class
     * loader (another Robolectric sandbox) does not load its native libraries again.
     */
    private static final String PROGRAM_PROPERTY = "com.arthenica.ffmpegkit.stub.program";
    /** Debian's program: has libvorbis, which the bytedeco one lacks. */
    private static final String SYSTEM_PROGRAM = "/usr/bin/ffmpeg";

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static final List<FFmpegSession> sessions = new ArrayList<>();
    private static final Map<String, SafFile> safFiles = new ConcurrentHashMap<>();

    private FFmpegKitConfig() {
    }

    /** Gets every log piece of every session (null stops it). */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Gets the statistics of every session (null stops it). */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** The most recently started session, or null before the first. */
    public static Session getLastSession() {
        synchronized (sessions) {
            return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
        }
    }

    /** The most recently started session whose program has ended, or null. */
    public static Session getLastCompletedSession() {
        synchronized (sessions) {
            for (int i = sessions.size() - 1; i >= 0; i--) {
                if (sessions.get(i).isCompleted()) {
                    return sessions.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Copies the Uri's content to a temporary file (named with the document's extension) and
     * returns its path; the file is deleted when the session that names it ends.
     */
    public static String getSafParameterForRead(Context context, Uri uri) {
        // Returns the path of a copied cache file, unlike FFmpegKit, which opens a descriptor and
        // returns a "saf:" parameter. If the copy fails, the path is still returned, with the file
        // empty or partial.
        File file = newSafFile(context, uri);
        InputStream in = null;
        try (OutputStream out = new FileOutputStream(file)) {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no content for " + uri);
            }
            copy(in, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        safFiles.put(file.getAbsolutePath(), new SafFile(context, uri, file, false));
        return file.getAbsolutePath();
    }

    /**
     * Returns a temporary file path (with the document's extension, so ffmpeg picks the format)
     * for the program to write; when the session that names it ends successfully the file is
     * copied into the Uri, and it is deleted in any case.
     */
    public static String getSafParameterForWrite(Context context, Uri uri) {
        // FFmpegKit lets ffmpeg write straight into the document through a descriptor. Here the
        // document changes only after a successful run, in releaseSafFiles.
        File file = newSafFile(context, uri);
        // Only the name is reserved: the program creates the file.
        file.delete();
        safFiles.put(file.getAbsolutePath(), new SafFile(context, uri, file, true));
        return file.getAbsolutePath();
    }

    static LogCallback globalLogCallback() {
        return logCallback;
    }

    static StatisticsCallback globalStatisticsCallback() {
        return statisticsCallback;
    }

    static void addSession(FFmpegSession session) {
        synchronized (sessions) {
            sessions.add(session);
            int completed = 0;
            for (FFmpegSession each : sessions) {
                if (each.isCompleted()) {
                    completed++;
                }
            }
            Iterator<FFmpegSession> oldest = sessions.iterator();
            while (completed > SESSION_HISTORY_SIZE && oldest.hasNext()) {
                if (oldest.next().isCompleted()) {
                    oldest.remove();
                    completed--;
                }
            }
        }
    }

    static FFmpegSession findSession(long sessionId) {
        synchronized (sessions) {
            for (FFmpegSession session : sessions) {
                if (session.getSessionId() == sessionId) {
                    return session;
                }
            }
            return null;
        }
    }

    static List<FFmpegSession> runningSessions() {
        List<FFmpegSession> running = new ArrayList<>();
        synchronized (sessions) {
            for (FFmpegSession session : sessions) {
                if (!session.isCompleted()) {
                    running.add(session);
                }
            }
        }
        return running;
    }

    /**
     * The ffmpeg program for these arguments: Debian's when they ask for libvorbis, otherwise
     * the one shipped in org.bytedeco:ffmpeg (which has the AMR encoders).
     */
    static String programFor(String[] arguments) throws IOException {
        for (String argument : arguments) {
            if (argument != null && argument.contains("libvorbis") && new File(SYSTEM_PROGRAM).canExecute()) {
                return SYSTEM_PROGRAM;
            }
        }
        return bundledProgram();
    }

    private static synchronized String bundledProgram() throws IOException {
        String path = System.getProperty(PROGRAM_PROPERTY);
        if (path != null && new File(path).canExecute()) {
            return path;
        }
        try {
            path = org.bytedeco.javacpp.Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
        } catch (Throwable e) {
            if (new File(SYSTEM_PROGRAM).canExecute()) {
                e.printStackTrace();
                return SYSTEM_PROGRAM;
            }
            throw new IOException("could not load the ffmpeg program of org.bytedeco:ffmpeg", e);
        }
        if (path == null) {
            throw new IOException("org.bytedeco:ffmpeg has no ffmpeg program for this platform");
        }
        System.setProperty(PROGRAM_PROPERTY, path);
        return path;
    }

    /**
     * Ends the SAF files a finished session named: outputs are copied into their Uri when the
     * run succeeded, every temporary file is deleted. False when an output could not be copied.
     */
    static boolean releaseSafFiles(String[] arguments, boolean success) {
        boolean delivered = true;
        for (Iterator<Map.Entry<String, SafFile>> it = safFiles.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, SafFile> entry = it.next();
            if (!names(arguments, entry.getKey())) {
                continue;
            }
            it.remove();
            SafFile safFile = entry.getValue();
            if (safFile.write && success) {
                delivered &= safFile.copyBack();
            }
            safFile.file.delete();
        }
        return delivered;
    }

    private static boolean names(String[] arguments, String path) {
        for (String argument : arguments) {
            if (argument != null && argument.contains(path)) {
                return true;
            }
        }
        return false;
    }

    private static File newSafFile(Context context, Uri uri) {
        File folder = new File(context.getCacheDir(), "ffmpegkit");
        folder.mkdirs();
        String extension = extensionOf(context, uri);
        try {
            return File.createTempFile("saf", extension == null ? "" : "." + extension, folder);
        } catch (IOException e) {
            throw new IllegalStateException("cannot create a temporary file in " + folder, e);
        }
    }

    private static String extensionOf(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name != null) {
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
            int dot = name.lastIndexOf('.');
            if (dot > 0 && dot < name.length() - 1) {
                String extension = name.substring(dot + 1);
                if (extension.matches("[A-Za-z0-9]{1,10}")) {
                    return extension;
                }
            }
        }
        try {
            String type = context.getContentResolver().getType(uri);
            return type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        } catch (Exception e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Closes a provider's stream; a failure to close (some hosts cannot close the descriptor) does
     * not undo the bytes already copied.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            System.err.println("ffmpegkit: could not close " + closeable + ": " + e);
        }
    }

    private static final class SafFile {
        final Context context;
        final Uri uri;
        final File file;
        final boolean write;

        SafFile(Context context, Uri uri, File file, boolean write) {
            Context application = context.getApplicationContext();
            this.context = application != null ? application : context;
            this.uri = uri;
            this.file = file;
            this.write = write;
        }

        boolean copyBack() {
            if (!file.isFile()) {
                return false;
            }
            ContentResolver resolver = context.getContentResolver();
            OutputStream out;
            try {
                out = resolver.openOutputStream(uri, "wt");
            } catch (Exception e) {
                try {
                    out = resolver.openOutputStream(uri, "w");
                } catch (Exception again) {
                    again.printStackTrace();
                    return false;
                }
            }
            if (out == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
                out.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(out);
            }
        }
    }
}
