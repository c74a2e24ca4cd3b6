/*
 * Plays an output item when its view is tapped. The view is hidden, and after 50 ms it is shown
 * again and the item's path is passed to FileActions.startMediaPlayer with the current activity.
 */
package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.model.OutputItem;
import app.state.ActivityHolder;

final public class ItemOpenListener implements View.OnClickListener {
	// Fields
	public final OutputItem holder;


	public ItemOpenListener(OutputItem holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(final View view) {
		// Hide the view briefly, then open the file
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(
				new Runnable() {
										  @Override
										  public void run() {
											  view.setVisibility(View.VISIBLE);
											  FileActions.startMediaPlayer(ActivityHolder.getInstance().activity, holder.path);
										  }
									  }, 50L
		);
	}
}
