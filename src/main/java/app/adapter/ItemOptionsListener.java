/*
 * Acts on the choice made in the options dialog built by ItemMenuListener, whose positions 0, 1
 * and 2 are convert, cut and join. Each choice first adds the path to the shared selection. It
 * then opens the convert dialog with a count of 1, or starts SplitActivity or FuseActivity.
 */
package app.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.FuseActivity;
import grant.amr.to.mp3.SplitActivity;

final public class ItemOptionsListener
		implements DialogInterface.OnClickListener {
	// Fields
	public final String path;
	public final FileListAdapter adapter;

	// Construct
	public ItemOptionsListener(
			FileListAdapter adapter, String path
	) {
		this.adapter = adapter;
		this.path = path;
	}


	@Override
	public void onClick(
			DialogInterface dialog,
			int which
	) {
		if (which == 0) {
			// Convert
			FileListState.getInstance().selectedPaths.add(this.path);
			ActivityHolder.getInstance().activity.convertDialog.showConvertDialog(1);
		} else if (which == 1) {
			// Cut
			FileListState.getInstance().selectedPaths.add(this.path);
			this.adapter.host.startActivity(
					new Intent(this.adapter.host.getActivity(), SplitActivity.class));
		} else if (which == 2) {
			// Join
			FileListState.getInstance().selectedPaths.add(this.path);
			this.adapter.host.startActivity(
					new Intent(this.adapter.host.getActivity(), FuseActivity.class));
		}
		// The dialog is dismissed for any index, including ones outside 0 to 2, which add nothing
		// to the selection.
		dialog.dismiss();
	}
}
