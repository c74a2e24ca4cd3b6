/*
 * Writes one decode progress value into the progress dialog of the activity held by the
 * SplitListener.
 */
package app.player;

import app.io.ProgressDialogHelper;

public final class ProgressUpdater implements Runnable {
	public final SplitListener owner;
	public final double fractionalProgress;
	public ProgressUpdater(SplitListener owner, double frac) {
		this.owner = owner;
		this.fractionalProgress = frac;
	}

	@Override
	public void run() {
		ProgressDialogHelper progressDialog = owner.activity.progressDialog;
		if (progressDialog != null) {
			// The fraction becomes a whole percent by truncation. For example, 0.507 gives 50,
			// shown as "50%" and "50/100".
			int progress = (int) (100 * fractionalProgress);
			progressDialog.progressBar.setProgress(progress);
			progressDialog.indicatorText1.setText(progress + "%");
			progressDialog.indicatorText2.setText(progress + "/100");
		}
	}
}
