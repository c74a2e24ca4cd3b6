/*
 * Holds the SplitActivity whose progress dialog decode progress belongs to. ProgressUpdater reads
 * that dialog through this field.
 */
package app.player;

import app.decode.AudioDecoder;
import grant.amr.to.mp3.SplitActivity;

public final class SplitListener implements AudioDecoder.ProgressListener {
	public final SplitActivity activity;

	public SplitListener(SplitActivity activity) {
		this.activity = activity;
	}
}
