/*
 * Closes the owning conversion dialog when clicked. The view is hidden for 100 ms as feedback,
 * then shown again, and the dialog is dismissed if it still exists.
 */
package app.convert;

import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener
{
	public final ConvertDialog owner;

	@Override
	public final void onClick(final View view) {
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				if (owner.dialog != null) {
					owner.dialog.dismiss();
				}
			}
		}, 100L);
	}

	public DismissOnClickListener(ConvertDialog owner) {
		this.owner = owner;
	}
}
