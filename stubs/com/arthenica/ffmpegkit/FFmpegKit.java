// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more and whose
// native part would not load on the JVM: starts and cancels sessions that run a real ffmpeg
// program on a background thread.
package com.arthenica.ffmpegkit;

public final class FFmpegKit {

    private FFmpegKit() {
    }

    /**
     * Runs ffmpeg with the arguments on a new thread; log lines and statistics go to the callbacks
     * set in FFmpegKitConfig, and executeCallback gets the session when the program has ended.
     */
    public static FFmpegSession executeAsync(String[] arguments, ExecuteCallback executeCallback) {
        return executeAsync(arguments, executeCallback, null, null);
    }

    /** As above, with callbacks of this session's own (called before the global ones). */
    public static FFmpegSession executeAsync(String[] arguments, ExecuteCallback executeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        // Each session gets its own daemon thread and a child ffmpeg process, whereas FFmpegKit
        // runs ffmpeg in-process on an executor.
        final FFmpegSession session = new FFmpegSession(arguments, executeCallback, logCallback, statisticsCallback);
        FFmpegKitConfig.addSession(session);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                session.run();
            }
        }, "ffmpegkit-session-" + session.getSessionId());
        thread.setDaemon(true);
        thread.start();
        return session;
    }

    /** Stops the session's program; its ExecuteCallback then gets return code 255. */
    public static void cancel(long sessionId) {
        FFmpegSession session = FFmpegKitConfig.findSession(sessionId);
        if (session != null) {
            session.cancel();
        }
    }

    /** Stops every running session. */
    public static void cancel() {
        for (FFmpegSession session : FFmpegKitConfig.runningSessions()) {
            session.cancel();
        }
    }
}
