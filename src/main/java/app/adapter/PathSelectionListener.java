/*
 * Keeps the shared selection in step with a path row's checkbox: checking adds the path once,
 * unchecking removes it, and either way the activity refreshes its selection display. Membership
 * uses exact string equality, so a path already present is not added twice and a null path changes
 * nothing.
 */
package app.adapter;

import android.widget.CompoundButton;

import app.state.ActivityHolder;
import app.state.FileListState;

public final class PathSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final AmrListAdapter host;

    public final String path;

    public PathSelectionListener(AmrListAdapter host_in, String path_in) {
        host = host_in;
        path = path_in;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Fired by user taps and by setChecked; AmrListAdapter detaches the listener before
        // calling setChecked, so only real toggles reach this code.
        if (isChecked) {
            if (path != null && !FileListState.getInstance().selectedPaths.contains(path)) {
                FileListState.getInstance().selectedPaths.add(path);
            }
        } else {
            if (path != null && FileListState.getInstance().selectedPaths.contains(path)) {
                FileListState.getInstance().selectedPaths.remove(path);
            }
        }
        // Called even when the list did not change, for example for a null path, so the selection
        // display is refreshed on every toggle.
        ActivityHolder.getInstance().activity.updateSelectionUi();
    }
}
