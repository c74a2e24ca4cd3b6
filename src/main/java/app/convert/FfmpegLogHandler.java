/*
 * Receives each FFmpeg log line for one request and updates the request service's progress state
 * from it.
 */
package app.convert;

import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.LogCallback;

import grant.amr.to.mp3.server.RequestService;

public final class FfmpegLogHandler implements LogCallback
{
	public final RequestService service;
	public final ConvertRequest request;
	@Override
	public final void apply(Log log) {
		String message = log.getMessage();
		// For requests other than type 2, converting is set only once, at the first line
		// containing the duration prefix. For type 2, every such line sets it again and clears
		// progressTime, so the following lines are parsed for time again.
		if (request.requestType != 2) {
			if (service.converting && service.progressTime == null) {
				service.parseTime(message);
			}

			if (!service.converting && message.contains(service.durationPrefix)) {
				service.converting = true;
			}
		} else {
			if (service.converting && service.progressTime == null) {
				service.parseTime(message);
			}
			if (message.contains(service.durationPrefix)) {
				service.converting = true;
				service.progressTime = null;
			}
		}
		// Progress is broadcast on each log line, but only while status is 1.
		if (service.status == 1) {
			service.broadcastState();
		}
	}

	public FfmpegLogHandler(RequestService service, ConvertRequest request) {
		this.service = service;
		this.request = request;
	}
}
