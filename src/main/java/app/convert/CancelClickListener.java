/*
 * Cancels the conversion dialog. After a 100 ms delay it dismisses the dialog and refreshes the
 * owning activity's selection display; when mode is 1 it first clears the shared selected paths.
 */
package app.convert;

import android.view.View;

import app.state.FileListState;

public final class CancelClickListener implements View.OnClickListener
{
	public final int mode;
	public final ConvertDialog owner;

	@Override
	public final void onClick(final View view) {
		// The view is hidden for the delay as click feedback and is shown again before any other
		// step.
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				if (owner.dialog != null) {
					owner.dialog.dismiss();
				}
				if (mode == 1) {
					FileListState.getInstance().selectedPaths.clear();
					if (owner.amrActivity != null) {
						owner.amrActivity.updateSelectionUi();
					}
				} else if (owner.amrActivity != null) {
					owner.amrActivity.updateSelectionUi();
				}
			}
		}, 100L);
	}

	public CancelClickListener(ConvertDialog owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}
}
