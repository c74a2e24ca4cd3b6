/*
 * Keeps the shared FileListState.selectedPaths in step with a directory card's check box. Checking
 * adds each file of the directory and unchecking removes each one. After either change the host
 * fragment updates its title and redraws the directory list.
 */
package app.adapter;

import android.widget.CompoundButton;

import app.state.FileListState;

import java.util.ArrayList;

final public class DirectoryCheckListener
		implements CompoundButton.OnCheckedChangeListener {
	// Fields
	public final DirectoryAdapter adapter;
	public final ArrayList<String> files;

	// Constructor
	public DirectoryCheckListener(
			DirectoryAdapter adapter, ArrayList<String> files
	) {
		this.adapter = adapter;
		this.files = files;
	}

	@Override
	public void onCheckedChanged(
			CompoundButton cb,
			final boolean checked
	) {
		// Select / unselect all
		// Add or remove from paths
		if (checked) {
			for (String path : this.files) {
				// Testing contains first keeps each path in selectedPaths at most once.
				if (!FileListState.getInstance().selectedPaths.contains(path)) {
					FileListState.getInstance().selectedPaths.add(path);
				}
			}
		} else {
			for (String path : this.files) {
				if (FileListState.getInstance().selectedPaths.contains(path)) {
					FileListState.getInstance().selectedPaths.remove(path);
				}
			}
		}

		this.adapter.host.updateTitle();
        this.adapter.host.refreshDirectory();

	}
}
