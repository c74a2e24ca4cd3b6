/*
 * Dialog confirm handler that closes the dialog, re-sorts the file list's current items with the
 * fragment's current sortType and sortOrder, then asks the activity to update its ad counter.
 */
package app.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AmrListAdapter;
import app.state.ActivityHolder;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.util.ArrayList;

public final class RescanClickListener implements DialogInterface.OnClickListener {
    public final FileListFragment fragment;

    public RescanClickListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        FileListFragment f = fragment;
        RecyclerView rv = f.recyclerView;

        if (rv != null && rv.getAdapter() != null) {
            // The adapter is cast to AmrListAdapter, the type SearchTask and LoadFilesTask
            // install.
            AmrListAdapter adapter = (AmrListAdapter) f.recyclerView.getAdapter();
            if (adapter != null) {
                ArrayList<String> list = adapter.items;
                if (list != null) {
                    // The adapter's own list is passed in and sorted in place; nothing starts when
                    // the list has no adapter or no items list yet.
                    f.new SortTask(
                            list,
                            adapter,
                            (ProgressBar) f.rootView.findViewById(R.id.loading)
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        }

        AmrActivity activity = ActivityHolder.getInstance().activity;
        if (activity != null) {
            // Runs whether or not a sort was started.
            activity.updateAdCounter();
        }
    }
}
