package app.convert;

import android.view.View;

import androidx.appcompat.graphics.drawable.a_2;

public final class DismissOnClickListener implements View.OnClickListener
{
	public final ConvertDialog owner;

	@Override
	public final void onClick(final View view) {
		// The dismiss waits 100 ms after the click, and the view is shown again before dismissing.
		a_2.c(view, 4).postDelayed(new Runnable() {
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
