/*
 * Keeps the shared selection in step with a document row's checkbox, keyed by the URI string:
 * checking adds it once, unchecking removes it, and either way the activity refreshes its
 * selection display. Membership uses exact string equality, and a null URI string changes nothing.
 */
package app.adapter;

import android.widget.CompoundButton;

import app.state.ActivityHolder;
import app.state.FileListState;

public final class UriSelectionListener implements CompoundButton.OnCheckedChangeListener {
    public final AmrListAdapter host;

    public final String uri;

    public UriSelectionListener(AmrListAdapter host_in, String uri_in) {
        host = host_in;
        uri = uri_in;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Fired by user taps and by setChecked; AmrListAdapter detaches the listener before
        // calling setChecked, so restoring a recycled row does not reach this code.
        if (isChecked) {
            if (uri != null && !FileListState.getInstance().selectedPaths.contains(uri)) {
                FileListState.getInstance().selectedPaths.add(uri);
            }
        } else {
            if (uri != null && FileListState.getInstance().selectedPaths.contains(uri)) {
                FileListState.getInstance().selectedPaths.remove(uri);
            }
        }
        // Called on every toggle, including ones that leave the list unchanged, so the selection
        // display always matches the current list.
        ActivityHolder.getInstance().activity.updateSelectionUi();
    }
}
