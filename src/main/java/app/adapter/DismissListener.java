/*
 * Dialog button handler that only closes the dialog it was clicked in.
 */
package app.adapter;

import android.content.DialogInterface;

final public class DismissListener
		implements DialogInterface.OnClickListener {
	@Override
	public void onClick(
			DialogInterface dialog,
			int clicked
	) {
		dialog.dismiss();
	}
}
