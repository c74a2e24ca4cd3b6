// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: called
// with each piece of output the ffmpeg program writes while a session runs.
package com.arthenica.ffmpegkit;

public interface LogCallback {

    void apply(Log log);
}
