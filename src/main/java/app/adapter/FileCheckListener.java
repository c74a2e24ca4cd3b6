/*
 * Copies one file row's check box into the shared FileListState.selectedPaths. Checking adds the
 * path and unchecking removes it, and the host fragment's title is updated after each change.
 */
package app.adapter;

import android.widget.CompoundButton;

import app.state.FileListState;

final public class FileCheckListener
		implements CompoundButton.OnCheckedChangeListener {
	// Fields
	public final FileListAdapter adapter;
	public final String path;

	// Constructor
	public FileCheckListener(
			FileListAdapter adapter, String path
	) {
		this.adapter = adapter;
		this.path = path;
	}

	@Override
	public void onCheckedChanged(
			CompoundButton cb,
			final boolean checked
	) {

		// Add or remove from paths
		if (checked) {
			// The contains check keeps the path from being added twice.
			if (!FileListState.getInstance().selectedPaths.contains(this.path)) {
				FileListState.getInstance().selectedPaths.add(this.path);
			}
		} else {
			if (FileListState.getInstance().selectedPaths.contains(this.path)) {
				FileListState.getInstance().selectedPaths.remove(this.path);
			}
		}

		this.adapter.host.updateTitle();
	}
}
