/*
 * Maps the checked sort-field radio button onto FileListFragment.sortType: name 1, date 2, size 3.
 */
package app.fragment;

import android.widget.RadioGroup;

import grant.amr.to.mp3.R;

public final class SortFieldChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final FileListFragment fragment;

    public SortFieldChangeListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the stored value changes; the list is reordered when a later SortTask runs, and
        // unknown ids keep the previous field.
        if (checkedId == R.id.date) {
            fragment.sortType = 2;
        } else if (checkedId == R.id.name) {
            fragment.sortType = 1;
        } else if (checkedId == R.id.size) {
            fragment.sortType = 3;
        }
    }
}
