/*
 * Closes whichever dialog the button belongs to, whatever button was pressed.
 */
package app.player;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
