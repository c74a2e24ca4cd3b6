// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: the
// progress of a running session, parsed from the ffmpeg program's report lines.
package com.arthenica.ffmpegkit;

public final class Statistics {

    private final long size;
    private final int time;

    Statistics(long size, int time) {
        this.size = size;
        this.time = time;
    }

    /** Bytes written to the output so far. */
    public long getSize() {
        return size;
    }

    /** Position reached in the output, in milliseconds. */
    public int getTime() {
        return time;
    }
}
