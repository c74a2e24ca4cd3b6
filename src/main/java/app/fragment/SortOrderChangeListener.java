/*
 * Sets FileListFragment.sortOrder from the order radio group, ascend to 1 and descend to 2.
 * Unknown ids leave it unchanged, and nothing is re-sorted until the next SortTask.
 */
package app.fragment;

import android.widget.RadioGroup;

import grant.amr.to.mp3.R;

public final class SortOrderChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final FileListFragment fragment;

    public SortOrderChangeListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.ascend) {
            fragment.sortOrder = 1;
        } else if (checkedId == R.id.descend) {
            fragment.sortOrder = 2;
        }
    }
}
