// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: one
// piece of the ffmpeg program's output, handed to the LogCallback.
package com.arthenica.ffmpegkit;

public final class Log {

    private final String message;

    Log(String message) {
        this.message = message;
    }

    /** The text as the program printed it, including its line end when it has one. */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
