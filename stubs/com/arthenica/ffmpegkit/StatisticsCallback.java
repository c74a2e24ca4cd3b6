// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: called
// with the progress parsed from each report line (size=... time=...) the ffmpeg program prints.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {

    void apply(Statistics statistics);
}
