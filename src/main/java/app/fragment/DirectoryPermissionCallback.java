/*
 * Passes a storage permission result to a DirectoryFragment: on grant the fragment rebuilds its
 * list from the shared file state, while a denial does nothing here.
 */
package app.fragment;

import app.filepicker.StoragePermissionHelper;

public final class DirectoryPermissionCallback implements StoragePermissionHelper.PermissionCallback {
    public final DirectoryFragment directoryFragment;

    public DirectoryPermissionCallback(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            directoryFragment.updateList();
        }
    }
}
