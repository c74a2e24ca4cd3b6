/*
 * On dismiss, clears the owner's dialog reference so that the listeners' null checks skip work on
 * a closed dialog.
 */
package app.convert;

import android.content.DialogInterface;

public final class DismissClearListener implements DialogInterface.OnDismissListener
{
	public final ConvertDialog owner;
	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		this.owner.dialog = null;
	}

	public DismissClearListener(ConvertDialog owner) {
		this.owner = owner;
	}
}
