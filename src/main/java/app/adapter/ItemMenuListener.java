/*
 * Opens the options dialog for a file when its card is tapped, unless the activity is in selection
 * mode. After a 50 ms blink of the card it builds an AlertDialog that lists convert, cut and join.
 * The choice goes to ItemOptionsListener with this file's path, and a cancel button just dismisses
 * the dialog.
 */
package app.adapter;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

public final class ItemMenuListener implements View.OnClickListener {
	// Fields
	public final String path;
	public final FileListAdapter adapter;

	// Construct
	public ItemMenuListener(FileListAdapter adapter, String path) {
		this.adapter = adapter;
		this.path = path;
	}


	@Override
	public void onClick(final View view) {

		if (ActivityHolder.getInstance().activity.selectionMode) return;


		view.setVisibility(View.INVISIBLE);
		view.postDelayed(
				new Runnable() {
										  @Override
										  public void run() {
											  view.setVisibility(View.VISIBLE);
											  // Show convert / cut / join options
											  String[] options = {
													  ActivityHolder.getInstance().activity.getString(R.string.convert_1),
													  ActivityHolder.getInstance().activity.getString(R.string.cut_text),
													  ActivityHolder.getInstance().activity.getString(R.string.join_text)
											  };
											  AlertDialog.Builder builder =
													  new AlertDialog.Builder(ActivityHolder.getInstance().activity);
											  builder.setItems(options, new ItemOptionsListener(adapter, path))
													  .setPositiveButton(R.string.cancel, new DismissListener());
											  Dialog dialog = builder.create();
											  // The Runnable can run after the activity is gone,
											  // so the dialog is shown only if the activity has
											  // not been destroyed during the delay.
											  if (!ActivityHolder.getInstance().activity.isDestroyed()) {
												  dialog.show();
											  }
										  }
									  }, 50L
		);
	}
}
