/*
 * Bridges FFmpegKit callbacks to a RequestService. Statistics updates copy the output size and
 * elapsed media time into the service and recompute a percentage. The completion callback maps the
 * session's return code to a status code: 2 failed, 3 canceled, 4 completed. Every status change
 * is pushed with broadcastState, while statistics are broadcast only in status 1.
 */
package app.convert;

import com.arthenica.ffmpegkit.ExecuteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import grant.amr.to.mp3.server.RequestService;

public final class FfmpegCallback implements StatisticsCallback, ExecuteCallback {

    public final RequestService service;

    @Override
    public void apply(Statistics statistics) {
        service.size = statistics.getSize();
        service.duration = statistics.getTime();
        // Percentage of media time processed so far: 30000 ms of 120000 ms gives 25. The int cast
        // truncates. With processedMillis at 0, the double division gives infinity or NaN, which
        // casts to Integer.MAX_VALUE or 0.
        service.progress = (int) (((double) service.duration / (double) service.processedMillis) * 100);
        // only report progress while the request is still running
        if (service.status == 1) {
            service.broadcastState();
        }
    }

    @Override
    public void apply(Session session) {
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            // Success sets progress to 100 explicitly, because the last statistics update may have
            // reported less.
            service.progress = 100;
            service.status = 4; // completed
            service.broadcastState();
        } else if (ReturnCode.isCancel(session.getReturnCode())) {
            service.status = 3; // canceled
            service.broadcastState();
        } else {
            service.status = 2; // failed
            service.broadcastState();
        }
    }

    public FfmpegCallback(RequestService service) {
        this.service = service;
    }
}
