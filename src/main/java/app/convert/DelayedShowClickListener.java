/*
 * On click, hides the clicked view, then 100 ms later shows it again and dismisses the host's
 * dialog if it is still open.
 */
package app.convert;

import android.app.Dialog;
import android.view.View;

public final class DelayedShowClickListener implements View.OnClickListener
{
    public final FuseSettingsDialog host;

    public DelayedShowClickListener(FuseSettingsDialog host)
    { this.host = host; }

	@Override public void onClick(final View view)
	{
		// Hide the view briefly, then show it again and close the dialog.
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(new Runnable()
				{
					@Override public void run()
					{
						view.setVisibility(View.VISIBLE);

						{
							Dialog c = host.dialog;
							// Both checks cover a dialog that was cleared or closed during the
							// wait.
							if(c != null && c.isShowing()) c.dismiss();
						}
					}
				}, 100);
	}
}
