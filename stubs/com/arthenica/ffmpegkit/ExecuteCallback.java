// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more and whose
// native part would not load on the JVM: called with the session once its run has ended.
package com.arthenica.ffmpegkit;

public interface ExecuteCallback {

    void apply(Session session);
}
