// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more and whose
// native part would not load on the JVM: a session runs its arguments with a real ffmpeg program
// (see FFmpegKitConfig.programFor) in a child process and reports what the program prints.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpegSession implements Session {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** The report line ffmpeg prints while working: "size=  5kB time=00:00:02.99 bitrate=...". */
    private static final Pattern SIZE = Pattern.compile("size=\\s*(\\d+)\\s*(B|kB|KiB|MB|MiB|GB|GiB)?");
    private static final Pattern TIME = Pattern.compile("time=\\s*(-?)(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    /**
     * ffmpeg prints the input's "Duration: ..., start: ..., bitrate: ..." line with one av_log call
     * per label and per value, and FFmpegKit hands each call on as its own Log: the message after
     * the one holding "Duration:" is the bare time. The whole line is split the same way here.
     */
    private static final Pattern DURATION_PARTS = Pattern.compile("Duration: |, start: |, bitrate: ");

    private final long sessionId = NEXT_ID.getAndIncrement();
    private final String[] arguments;
    private final ExecuteCallback executeCallback;
    private final LogCallback logCallback;
    private final StatisticsCallback statisticsCallback;

    private volatile ReturnCode returnCode;
    private volatile boolean completed;
    private boolean cancelled;
    private Process process;

    private long lastSize;
    private int lastTime;

    FFmpegSession(String[] arguments, ExecuteCallback executeCallback, LogCallback logCallback,
                  StatisticsCallback statisticsCallback) {
        this.arguments = arguments.clone();
        this.executeCallback = executeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    @Override
    public String[] getArguments() {
        return arguments.clone();
    }

    boolean isCompleted() {
        return completed;
    }

    /** Ends the program (SIGTERM, then SIGKILL if it is still there 5 s later). */
    void cancel() {
        final Process running;
        synchronized (this) {
            cancelled = true;
            running = process;
        }
        if (running != null && running.isAlive()) {
            running.destroy();
            Thread killer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!running.waitFor(5, TimeUnit.SECONDS)) {
                            running.destroyForcibly();
                        }
                    } catch (InterruptedException ignored) {
                    }
                }
            }, "ffmpegkit-kill-" + sessionId);
            killer.setDaemon(true);
            killer.start();
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /** Runs on the session's own thread: program, then SAF copies, then the ExecuteCallback. */
    void run() {
        int code;
        try {
            List<String> command = new ArrayList<>();
            command.add(FFmpegKitConfig.programFor(arguments));
            // FFmpegKit never reads standard input; without this ffmpeg would poll it for keys.
            command.add("-nostdin");
            Collections.addAll(command, arguments);
            ProcessBuilder builder = new ProcessBuilder(command)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process started;
            synchronized (this) {
                if (cancelled) {
                    throw new IOException("cancelled before start");
                }
                started = builder.start();
                process = started;
            }
            readOutput(started.getErrorStream());
            code = started.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = 1;
        } catch (Exception e) {
            log(e.toString() + "\n");
            code = 1;
        }
        if (isCancelled()) {
            code = ReturnCode.CANCEL;
        }
        // SAF outputs are written back before anyone is told the session ended, so the caller
        // finds the document filled in when its callback runs.
        boolean delivered;
        try {
            delivered = FFmpegKitConfig.releaseSafFiles(arguments, code == ReturnCode.SUCCESS);
        } catch (RuntimeException e) {
            e.printStackTrace();
            delivered = false;
        }
        // A failed copy-back turns even a successful run into return code 1. FFmpegKit writes
        // through a descriptor and has no such step.
        if (!delivered) {
            log("could not copy the output back to its document\n");
            code = 1;
        }
        returnCode = new ReturnCode(code);
        completed = true;
        if (executeCallback != null) {
            try {
                executeCallback.apply(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Splits the program's stderr at '\n' and '\r' (report lines end in '\r'). */
    private void readOutput(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            line.append((char) c);
            if (c == '\n' || c == '\r') {
                handleLine(line.toString());
                line.setLength(0);
            }
        }
        if (line.length() > 0) {
            handleLine(line.toString());
        }
    }

    private void handleLine(String text) {
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        String body = text.substring(0, end);
        String lineEnd = text.substring(end);
        if (body.trim().isEmpty()) {
            return;
        }
        if (body.contains("time=") && body.contains("size=")) {
            statistics(body);
        }
        Matcher parts = DURATION_PARTS.matcher(body);
        if (body.contains("Duration: ") && parts.find()) {
            log(body.substring(0, parts.end()));
            int pos = parts.end();
            while (parts.find()) {
                if (parts.start() > pos) {
                    log(body.substring(pos, parts.start()));
                }
                log(parts.group());
                pos = parts.end();
            }
            if (pos < body.length()) {
                log(body.substring(pos));
            }
            if (!lineEnd.isEmpty()) {
                log(lineEnd);
            }
        } else {
            log(text);
        }
    }

    private void statistics(String body) {
        Matcher size = SIZE.matcher(body);
        if (size.find()) {
            long bytes = Long.parseLong(size.group(1));
            String unit = size.group(2) == null ? "B" : size.group(2);
            if (unit.startsWith("k") || unit.startsWith("K")) {
                bytes *= 1024L;
            } else if (unit.startsWith("M")) {
                bytes *= 1024L * 1024L;
            } else if (unit.startsWith("G")) {
                bytes *= 1024L * 1024L * 1024L;
            }
            lastSize = bytes;
        }
        Matcher time = TIME.matcher(body);
        if (time.find()) {
            if (time.group(1).isEmpty()) {
                double seconds = Integer.parseInt(time.group(2)) * 3600.0
                        + Integer.parseInt(time.group(3)) * 60.0
                        + Double.parseDouble(time.group(4));
                lastTime = (int) Math.round(seconds * 1000.0);
            } else {
                lastTime = 0;
            }
        }
        Statistics statistics = new Statistics(lastSize, lastTime);
        StatisticsCallback global = FFmpegKitConfig.globalStatisticsCallback();
        try {
            if (statisticsCallback != null) {
                statisticsCallback.apply(statistics);
            }
            if (global != null) {
                global.apply(statistics);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void log(String message) {
        Log log = new Log(message);
        LogCallback global = FFmpegKitConfig.globalLogCallback();
        try {
            if (logCallback != null) {
                logCallback.apply(log);
            }
            if (global != null) {
                global.apply(log);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
