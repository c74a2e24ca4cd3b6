/*
 * Plays a file when its image is tapped. The view is hidden, and 50 ms later it is shown again and
 * the path is passed to FileActions.startMediaPlayer with the current activity.
 */
package app.adapter;

import android.view.View;

import app.share.FileActions;
import app.state.ActivityHolder;

final public class FileOpenListener
		implements View.OnClickListener {

	// Fields
	public final String path;


	public FileOpenListener(String path) {
		this.path = path;
	}

	@Override
	public void onClick(final View view) {
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(
				new Runnable() {
										  @Override
										  public void run() {
											  view.setVisibility(View.VISIBLE);
											  FileActions.startMediaPlayer(ActivityHolder.getInstance().activity, path);
										  }
									  }, 50L
		);
	}
}
