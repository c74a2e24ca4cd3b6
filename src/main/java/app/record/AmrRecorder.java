package app.record;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the microphone to an AMR file. Each start or resume records a new segment in the cache
 * folder; pausing only ends the current segment. stopRecording joins the segments into
 * outputPath and deletes them.
 */
public final class AmrRecorder {
    /**
     * Header of an AMR-NB file.
     */
    private static final byte[] AMR_NB_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * Header of an AMR-WB file.
     */
    private static final byte[] AMR_WB_HEADER = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);

    private final Context context;
    private final String outputPath;
    /**
     * The recorder of the current segment; null between segments.
     */
    public MediaRecorder mediaRecorder;
    /**
     * True while a segment is being recorded.
     */
    public boolean recording;
    /**
     * True once stopRecording has joined the segments; false while a recording is open.
     */
    public boolean stopped;
    /**
     * MediaRecorder.AudioEncoder value: 1 AMR-NB, 2 AMR-WB.
     */
    public int audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
    /**
     * MediaRecorder.OutputFormat value: 3 AMR-NB, 4 AMR-WB.
     */
    public int outputFormat = MediaRecorder.OutputFormat.AMR_NB;
    /**
     * Paths of the segments recorded since startRecording, in order.
     */
    private final ArrayList<String> segments = new ArrayList<>();

    public AmrRecorder(Context context, String outputPath) {
        this.context = context;
        this.outputPath = outputPath;
    }

    /**
     * Starts a new recording: forgets earlier segments and records the first one.
     */
    public void startRecording() {
        // Leftover segments from an unstopped earlier run are deleted first, so they never end up
        // in the new output.
        deleteSegments();
        stopped = false;
        mediaRecorder = new MediaRecorder();
        prepare();
    }

    /**
     * Sets up mediaRecorder (a new one if it is null) for a new segment file and starts it. On
     * failure the recorder is released and recording stays false.
     */
    public void prepare() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        try {
            // Each segment gets its own unique temporary name in the cache folder, so segments
            // never overwrite each other.
            File segment = File.createTempFile("record_segment", ".amr", context.getCacheDir());
            // The path is listed before the recorder is set up, so a segment whose setup fails is
            // still deleted later.
            segments.add(segment.getAbsolutePath());
            // MediaRecorder requires this order: audio source, then output format, then encoder
            // and its settings, then the output file, then prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(outputFormat);
            mediaRecorder.setAudioEncoder(audioEncoder);
            // AMR-WB encodes 16 kHz audio, AMR-NB 8 kHz, both mono.
            mediaRecorder.setAudioSamplingRate(audioEncoder == MediaRecorder.AudioEncoder.AMR_WB ? 16000 : 8000);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setOutputFile(segment.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The failed recorder is released and dropped, so the next prepare() builds a new one.
            mediaRecorder.release();
            mediaRecorder = null;
            recording = false;
        }
    }

    /**
     * Ends the current segment, if one is being recorded, and joins all segments into
     * outputPath.
     */
    public void stopRecording() throws IOException {
        if (mediaRecorder != null) {
            try {
                // stop() is called only on a started recorder. The finally block releases the
                // recorder even when stop() throws.
                if (recording) {
                    mediaRecorder.stop();
                }
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
                recording = false;
            }
        }
        recording = false;
        stopped = true;
        try {
            joinSegments(segments, outputPath);
        } finally {
            // The segments are deleted even when joining throws, so they cannot be joined again
            // afterwards.
            deleteSegments();
        }
    }

    private void deleteSegments() {
        for (String segment : segments) {
            // The result of delete is ignored; a segment that cannot be deleted is forgotten
            // anyway.
            new File(segment).delete();
        }
        segments.clear();
    }

    /**
     * Writes the segment files one after another into outputPath, keeping one AMR header: the
     * first segment is copied whole, each later one without its "#!AMR\n" or "#!AMR-WB\n"
     * header. Missing segments are skipped; when none exists, outputPath is left untouched.
     */
    public static void joinSegments(List<String> segments, String outputPath) throws IOException {
        ArrayList<File> files = new ArrayList<>();
        for (String segment : segments) {
            File file = new File(segment);
            if (file.isFile()) {
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            return;
        }
        byte[] buffer = new byte[8192];
        // An existing file at outputPath is overwritten from the start.
        try (OutputStream out = new FileOutputStream(outputPath)) {
            for (int i = 0; i < files.size(); i++) {
                try (InputStream in = new FileInputStream(files.get(i))) {
                    if (i > 0) {
                        // Each segment's header is detected from its own bytes. For example, an
                        // AMR-NB segment skips 6 bytes and an AMR-WB segment skips 9.
                        long skip = headerLength(files.get(i));
                        while (skip > 0) {
                            long skipped = in.skip(skip);
                            // skip() may skip fewer bytes than asked. A result of 0 ends the loop
                            // so it cannot spin at end of file.
                            if (skipped <= 0) {
                                break;
                            }
                            skip -= skipped;
                        }
                    }
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Length of the AMR header the file starts with: 9 for AMR-WB, 6 for AMR-NB, 0 for none.
     */
    private static int headerLength(File file) throws IOException {
        // The buffer is sized for the longer header (9 bytes), so both headers can be tested from
        // one read.
        byte[] start = new byte[AMR_WB_HEADER.length];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            int count;
            // read() may return fewer bytes than asked, so reading repeats until 9 bytes are in or
            // the file ends.
            while (read < start.length && (count = in.read(start, read, start.length - read)) != -1) {
                read += count;
            }
        }
        if (startsWith(start, read, AMR_WB_HEADER)) {
            return AMR_WB_HEADER.length;
        }
        if (startsWith(start, read, AMR_NB_HEADER)) {
            return AMR_NB_HEADER.length;
        }
        return 0;
    }

    private static boolean startsWith(byte[] data, int length, byte[] prefix) {
        // A file shorter than the header cannot start with it. For example, a 4-byte file yields
        // 0.
        if (length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
