// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: the exit
// status of a session's ffmpeg program; 0 is success, 255 a cancelled run, anything else failure.
package com.arthenica.ffmpegkit;

public final class ReturnCode {

    static final int SUCCESS = 0;
    static final int CANCEL = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
