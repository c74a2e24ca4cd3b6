/*
 * Opens a directory when its card is tapped by switching the host fragment's list from directories
 * to that directory's files. The card is hidden for 50 ms and then shown again. The host then
 * records the directory in currentDir and gets a new LinearLayoutManager and a FileListAdapter
 * over the stored files. It also shows the toolbar with the directory name and a back button wired
 * to ToolbarToggleClickListener, then updates the title.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;

import app.fragment.DirectoryFragment;
import app.fragment.ToolbarToggleClickListener;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

import java.util.ArrayList;

final public class DirectoryClickListener implements View.OnClickListener {
	// Fields
	public final ArrayList files;
	public final String path;
	public final DirectoryAdapter directoryAdapter;

	// Constructor
	public DirectoryClickListener(
			DirectoryAdapter directoryAdapter,
			String path, ArrayList files
	) {
		this.directoryAdapter = directoryAdapter;
		this.path = path;
		this.files = files;
	}

	@Override
	public void onClick(final View view) {
		// Hiding the card and restoring it after the 50 ms delay gives a short blink as feedback.
		// All of the switching runs later in the posted Runnable on the view's thread.
		view.setVisibility(View.INVISIBLE);
		view.postDelayed(
									new Runnable() {
	                                	@Override
	                                	public void run() {
		                                    view.setVisibility(View.VISIBLE);
											// Show the files of the directory
											DirectoryFragment host
													= DirectoryClickListener.this.directoryAdapter.host;
											host.currentDir = path;
											host.recyclerView.setLayoutManager(
													new LinearLayoutManager(
															ActivityHolder.getInstance().activity));
											host.recyclerView.setHasFixedSize(true);
											host.recyclerView.setAdapter(
													new FileListAdapter(host, files));
											// Show toolbar with directory name and back button
											((AppBarLayout) host.rootView.findViewById(R.id.toolbar_holder))
													.setVisibility(View.VISIBLE);
											((TextView) host.rootView.findViewById(R.id.directory_name))
													.setText(path);
											((ImageView) host.rootView.findViewById(R.id.back))
													.setOnClickListener(new ToolbarToggleClickListener(host));
											host.updateTitle();
	                                	}
	                                }, 50L
		);
	}

}
