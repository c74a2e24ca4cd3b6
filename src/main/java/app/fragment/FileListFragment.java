/*
 * Lists .amr recordings in a RecyclerView and runs the background work behind that list.
 * onCreateView either requests storage permission, whose callback stores a FileScanTask in
 * loadTask and then calls startLoading, or calls startLoading directly when the shared name list
 * already has entries. LoadFilesTask shows shared or cached entries, SearchTask filters cached
 * entries by name, and SortTask reorders the adapter's items using sortType and sortOrder. On
 * legacy API levels entries are file paths; on newer ones they are content URIs read through the
 * ContentResolver. Each task runs on the thread-pool executor and touches views only in its pre
 * and post callbacks.
 */
package app.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AmrListAdapter;
import app.database.MediaDatabase;
import app.filepicker.FileInfoReader;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.io.DocumentDateComparator;
import app.io.DocumentNameComparator;
import app.io.DocumentSizeComparator;
import app.io.FileDateComparator;
import app.io.FileSizeComparator;
import app.io.PrefsHelper;
import app.io.StoragePaths;
import app.state.ActivityHolder;
import app.state.FileListState;

import app.share.FileActions;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FileListFragment extends Fragment {

    /**
     * Extensions handed to the scan task when permission is granted; the array holds only amr.
     */
    public static final String[] extensions = new String[]{"amr"};
    public View rootView;
    public RecyclerView recyclerView = null;
    /**
     * Scan started by StoragePermissionCallback; onPause cancels it, and each LoadFilesTask
     * records it at construction to decide whether its own result should still be shown.
     */
    public FileInfoReader.FileScanTask loadTask = null;
    /**
     * Sort field read by SortTask: 1 name, 2 date, 3 size, set from the sort-field radio group;
     * any other value yields an empty result list.
     */
    public int sortType = 2;
    /**
     * Sort direction passed to the comparators: the ascend button sets 1, descend sets 2, and 0
     * leaves the list in its current order.
     */
    public int sortOrder = 1;

    /**
     * Needs a non-null activity in the holder; the directory fragment may be null and is skipped.
     */
    public static void refreshAdapters() {
        AmrActivity activity = ActivityHolder.getInstance().activity;

        // The directory view is rebuilt from the shared name list so it matches what the file list
        // now holds.
        DirectoryFragment dirFragment = activity.directoryFragment;
        if (dirFragment != null) {
            dirFragment.updateList();
        }

        // The list-type control is only ever shown here, never hidden, so an empty name list
        // leaves it as it was.
        if (FileListState.getInstance().names.size() > 0) {
            activity.setListTypeVisible(true);
        }
    }

    public final void startLoading() {
        // The cached file count stored in preferences decides whether there is anything to load.
        int cachedCount = PrefsHelper.getIntPref(
                ActivityHolder.getInstance().activity,
                "CACHE_NUMBER_OF_FILES"
        );

        // With a count of zero or less no task starts, so the list, the empty view and the
        // progress bar stay exactly as they are.
        if (cachedCount > 0) {
            new LoadFilesTask((ProgressBar) rootView.findViewById(R.id.loading))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    public final void search(String query) {
        // A blank or whitespace-only query restores the full list instead of matching everything,
        // e.g. "  " trims to empty and reloads.
        if (query.trim().isEmpty()) {
            startLoading();
        } else {
            // Each search runs over the freshly loaded cached entries, not the adapter's current
            // items, so a second query is not narrowed by the first one's matches.
            ArrayList<String> files = FileInfoReader.loadCachedFiles(ActivityHolder.getInstance().activity);
            // The keyboard is hidden only when the layout holds the progress bar, the same view
            // the task is about to show.
            if (rootView.findViewById(R.id.loading) != null) {
                ((InputMethodManager)
                        ActivityHolder.getInstance().activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }

            new SearchTask(files, query,
                    (ProgressBar) rootView.findViewById(R.id.loading))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Redraws the current adapter without reloading data; before any adapter is set this does
     * nothing.
     */
    public final void refreshList() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_file_list, container, false);

        AmrActivity activity = ActivityHolder.getInstance().activity;
        new MediaDatabase.DatabaseHelper(activity);

        // On legacy API levels the music directory path is created if missing; newer levels skip
        // this and work with content URIs.
        if (ApiLevelCheck.isLegacyApi()) {
            File musicDir = new File(StoragePaths.musicDirectory);
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
        }

        recyclerView = rootView.findViewById(R.id.rv);
        // The layout manager is set once here; the tasks later only swap adapters on this view.
        recyclerView.setLayoutManager(new LinearLayoutManager(ActivityHolder.getInstance().activity));
        recyclerView.setHasFixedSize(true);

        // An empty shared name list leads to the storage permission request, whose callback starts
        // the scan; a filled list is loaded directly.
        if (FileListState.getInstance().names.size() == 0) {
            StoragePermissionHelper.requestStoragePermission(
                    ActivityHolder.getInstance().activity,
                    new StoragePermissionCallback(this)
            );
        } else {
            startLoading();
        }

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the scan is cancelled here; an AsyncTask cancelled this way skips onPostExecute, so
        // the progress bar handed to it is hidden by hand.
        AsyncTask<?, ?, ?> task = loadTask;
        if (task != null) {
            task.cancel(true);
            rootView.findViewById(R.id.loading)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Filters a list of entries by a case-insensitive substring of their name and shows the
     * matches through a new adapter.
     */
    public final class SearchTask
            extends AsyncTask<Object, Object, Object> {

        public final ArrayList<String> files;
        public final String query;
        public final ProgressBar progressBar;
        /**
         * Written on the background thread in doInBackground and read in onPostExecute, which
         * AsyncTask runs after doInBackground returns.
         */
        public ArrayList<String> matches;

        public SearchTask(
                ArrayList<String> files,
                String query,
                ProgressBar progressBar
        ) {
            this.files = files;
            this.query = query;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Legacy entries are file paths matched on their file name; newer entries are content
            // URIs whose display name is looked up through the ContentResolver.
            if (ApiLevelCheck.isLegacyApi()) {
                matches = searchLegacy(
                        files,
                        query,
                        extensions
                );
            } else {
                matches = searchDocuments(
                        files,
                        query,
                        extensions
                );
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ignored) {
            super.onPostExecute(ignored);

            progressBar.setVisibility(View.GONE);

            // A fresh adapter replaces the previous one, so the matches become the items that
            // refreshList and later sorts act on.
            recyclerView.setAdapter(
                    new AmrListAdapter(FileListFragment.this, matches)
            );

            // The empty view appears when nothing matched, e.g. query "xyz" against three
            // recordings whose names do not contain it.
            if (matches.size() > 0) {
                rootView.findViewById(R.id.no_media)
                        .setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.no_media)
                        .setVisibility(View.VISIBLE);
            }
        }

        private ArrayList<String> searchDocuments(
                ArrayList<String> paths,
                String query,
                String[] extensions
        ) {
            // Both sides are lowercased with the default locale, so the query "CALL" matches a
            // display name "call_01.amr".
            String lowered =
                    query.toLowerCase(Locale.getDefault());

            ArrayList<String> result = new ArrayList<>();

            for (String path : paths) {
                Cursor cursor = null;

                try {
                    // One query per URI, asking only for the display name column.
                    cursor = ActivityHolder
                            .getInstance()
                            .activity
                            .getContentResolver()
                            .query(
                                    Uri.parse(path),
                                    new String[]{
                                            MediaStore.MediaColumns.DISPLAY_NAME
                                    },
                                    null,
                                    null,
                                    null
                            );

                    if (cursor != null) {
                        // Only the first row's name is checked for each URI.
                        cursor.moveToFirst();

                        String title = cursor.getString(0);
                        if (title != null && title.toLowerCase(Locale.getDefault()).contains(lowered)) {
                            result.add(path);
                        }
                    }
                } catch (Exception e) {
                    // A URI that fails to query is logged and left out of the result; the loop
                    // goes on with the next one.
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    FileInfoReader.closeQuietly(cursor);
                }
            }

            return result;
        }

        private ArrayList<String> searchLegacy(
                ArrayList<String> paths,
                String query,
                String[] extensions
        ) {

            String lowered = query.toLowerCase(Locale.getDefault());
            ArrayList<String> result = new ArrayList<>();

            for (String path : paths) {
                // Null entries are skipped rather than failing the whole search.
                if (path == null) continue;

                // Only the last path segment is compared, so a folder name never matches:
                // "/Music/call/a.amr" gives "a.amr", which fails for "call".
                String name = FilenameUtils.getName(path);
                if (name != null && name.toLowerCase(Locale.getDefault())
                        .contains(lowered)) {
                    result.add(path);
                }
            }
            return result;
        }
    }

    /**
     * Reorders an adapter's item list on a background thread and hands it back to that adapter.
     * The list is sorted in place, so for sortType 1 to 3 the object set on the adapter is the one
     * passed in.
     */
    public final class SortTask extends AsyncTask<String, Void, Object> {

        public final ProgressBar progressBar;
        public ArrayList<String> files;
        public AmrListAdapter adapter;
        public ArrayList<String> result;

        public SortTask(
                ArrayList<String> files,
                AmrListAdapter adapter,
                ProgressBar progressBar
        ) {
            this.files = files;
            this.adapter = adapter;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(String... params) {
            // A null entry is dropped before the list reaches the comparators.
            if (files.contains(null)) {
                files.remove(null);
            }
            // sortType and sortOrder are read from the fragment when the task actually runs, so a
            // radio change made while it waited on the executor still applies.
            if (ApiLevelCheck.isLegacyApi()) {
                result = sortLegacy(files, extensions);
            } else {
                result = sortDocuments(files, extensions);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ignored) {
            super.onPostExecute(ignored);

            progressBar.setVisibility(View.GONE);

            // The result is set before the redraw; with a null adapter the sorted list is not
            // shown.
            if (adapter != null) {
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
            }
        }

        private ArrayList<String> sortLegacy(ArrayList<String> paths,
                                             String[] extensions) {
            ArrayList<String> out = new ArrayList<>();
            // Name sort on legacy levels goes through FileActions.sortList with the order, while
            // date and size use comparators; e.g. sortType 3 with order 2 sorts by
            // FileSizeComparator(2).
            if (sortType == 1) {
                out = FileActions.sortList(paths, sortOrder);
            } else if (sortType == 2) {
                out = sortByDateLegacy(paths, sortOrder);
            } else if (sortType == 3) {
                out = sortBySizeLegacy(paths, sortOrder);
            }
            return out;
        }

        /**
         * Each document comparator is built with the activity as well as the order.
         */
        private ArrayList<String> sortDocuments(ArrayList<String> files, String[] extensions) {
            ArrayList<String> result = new ArrayList<>();

            if (sortType == 1) {
                result = sortDocumentsByName(
                        ActivityHolder.getInstance().activity,
                        files,
                        sortOrder
                );
            } else if (sortType == 2) {
                result = sortDocumentsByDate(
                        ActivityHolder.getInstance().activity,
                        files,
                        sortOrder
                );
            } else if (sortType == 3) {
                result = sortDocumentsBySize(
                        ActivityHolder.getInstance().activity,
                        files,
                        sortOrder
                );
            }
            return result;
        }

        private ArrayList<String> sortByDateLegacy(
                ArrayList<String> paths,
                int sortOrder
        ) {
            if (paths == null) {
                return new ArrayList<>();
            }
            // Order 0 keeps the unsorted input.
            if (sortOrder == 0) {
                return paths;
            }
            // Sorts the caller's list in place and returns that same object.
            Collections.sort(paths, new FileDateComparator(sortOrder));
            return paths;
        }

        private ArrayList<String> sortBySizeLegacy(
                ArrayList<String> paths,
                int sortOrder
        ) {
            if (paths == null) {
                return new ArrayList<>();
            }
            if (sortOrder == 0) {
                return paths;
            }
            Collections.sort(paths, new FileSizeComparator(sortOrder));
            return paths;
        }

        private ArrayList<String> sortDocumentsByName(
                AmrActivity activity,
                ArrayList<String> uris,
                int sortOrder
        ) {
            if (uris == null) {
                return new ArrayList<>();
            }
            // Order 0 leaves the list in its current order, as the legacy sorts do.
            if (sortOrder != 0) {
                Collections.sort(uris, new DocumentNameComparator(activity, sortOrder));
            }
            return uris;
        }

        private ArrayList<String> sortDocumentsByDate(
                AmrActivity activity,
                ArrayList<String> uris,
                int sortOrder
        ) {
            if (uris == null) {
                return new ArrayList<>();
            }
            if (sortOrder != 0) {
                Collections.sort(uris, new DocumentDateComparator(activity, sortOrder));
            }
            return uris;
        }

        private ArrayList<String> sortDocumentsBySize(
                AmrActivity activity,
                ArrayList<String> uris,
                int sortOrder
        ) {
            if (uris == null) {
                return new ArrayList<>();
            }
            if (sortOrder != 0) {
                Collections.sort(uris, new DocumentSizeComparator(activity, sortOrder));
            }
            return uris;
        }
    }

    /**
     * Shows the known entries: the shared name list if it has any, else the cached list, unless a
     * scan that was running at construction has since completed.
     */
    public final class LoadFilesTask extends AsyncTask<Object, Object, Object> {
        public ArrayList<String> files = new ArrayList<>();
        /**
         * The scan still running when this load began: once it has ended it has shown a newer list
         * than this one.
         */
        public final FileInfoReader.FileScanTask scan = loadTask != null && loadTask.getStatus() != Status.FINISHED ? loadTask : null;

        public final ProgressBar progressBar;

        public LoadFilesTask(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Entries are copied one by one into this task's own list, so later changes to the
            // shared list do not alter what this task shows.
            if (FileListState.getInstance().names.size() > 0) {
                for (String path : FileListState.getInstance().names) {
                    files.add(path);
                }
            } else {
                // When shared state has no names, the cached entries replace the empty list.
                this.files = FileInfoReader.loadCachedFiles(ActivityHolder.getInstance().activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object ignored) {
            super.onPostExecute(ignored);

            progressBar.setVisibility(View.GONE);

            // Example: a scan running when this load starts and completing before it means this
            // load shows nothing; if onPause cancelled that scan, the load still shows its list.
            if (scan != null && scan.getStatus() == Status.FINISHED && !scan.isCancelled())
                return;

            // The empty view follows the loaded count: hidden for one or more entries, shown for
            // none.
            if (files.size() > 0) {
                rootView.findViewById(R.id.no_media)
                        .setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.no_media)
                        .setVisibility(View.VISIBLE);
            }

            // A new adapter on each load means an earlier search or sort result is replaced by the
            // full list.
            recyclerView.setAdapter(new AmrListAdapter(FileListFragment.this, files));
        }
    }
}
