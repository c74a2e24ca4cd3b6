/*
 * Handles the storage permission answer for FileListFragment: on grant it starts a FileScanTask
 * with the fragment's views and current sort settings, then loads cached entries; on denial it
 * shows the empty view and refreshes the other lists.
 */
package app.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filepicker.FileInfoReader;
import app.filepicker.StoragePermissionHelper;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

public final class StoragePermissionCallback implements StoragePermissionHelper.PermissionCallback {
    public final FileListFragment fragment;

    public StoragePermissionCallback(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            RecyclerView recyclerView = fragment.recyclerView;
            ProgressBar progressBar = fragment.rootView.findViewById(R.id.loading);
            Context context = ActivityHolder.getInstance().activity;
            // A new TextView, not attached to the layout, is handed to the scan.
            TextView textView = new TextView(context);
            TextView noMediaView = fragment.rootView.findViewById(R.id.no_media);
            String[] exts = FileListFragment.extensions;
            int sortType = fragment.sortType;
            // Sort settings are copied at this moment, so later radio changes do not reach this
            // scan.
            int sortOrder = fragment.sortOrder;

            // loadTask must be set before startLoading, because LoadFilesTask captures it at
            // construction to know whether the scan finished ahead of it.
            fragment.loadTask = (FileInfoReader.FileScanTask) new FileInfoReader.FileScanTask(fragment, recyclerView, progressBar, textView, noMediaView, exts, sortType, sortOrder)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

            fragment.startLoading();
        } else {
            fragment.rootView.findViewById(R.id.no_media).setVisibility(View.VISIBLE);
            // refreshAdapters still runs on denial so the directory view reflects the shared
            // state.
            FileListFragment.refreshAdapters();
        }
    }
}
