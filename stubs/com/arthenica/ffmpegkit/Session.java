// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: one run
// of the ffmpeg program, as the callers see it.
package com.arthenica.ffmpegkit;

public interface Session {

    /** Unique within the process, increasing; the first session gets 1. */
    long getSessionId();

    /** Null while the session is still running. */
    ReturnCode getReturnCode();

    /** The ffmpeg arguments the session runs. */
    String[] getArguments();
}
