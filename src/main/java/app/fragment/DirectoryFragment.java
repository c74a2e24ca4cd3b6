package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DirectoryAdapter;
import app.adapter.FileListAdapter;
import app.filepicker.StoragePermissionHelper;
import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.R;

import java.util.ArrayList;

/**
 * Lists the files held in the shared list state and refreshes the selection UI.
 */
public class DirectoryFragment extends Fragment {
    public View rootView;
    public TextView emptyView = null;
    public RecyclerView recyclerView = null;
    /**
     * Compared case-insensitively to the all-files label to pick between every file and one
     * folder.
     */
    public String currentDir = "";


    /* Function to update list */
    public final void updateList() {
        // Create an ArrayList to hold the file names
        ArrayList<String> fileNames = new ArrayList<>();

        // Loop over the file names and add them to the list if they're not null or empty
        for (String file : FileListState.getInstance().names) {

            if (file != null && !file.isEmpty()) {
                fileNames.add(file);
            }
        }

        // Update the RecyclerView with the new list of files and directories
        if (ActivityHolder.getInstance().activity != null && recyclerView != null) {
            // Need to check if the activity is not null to prevent a NullPointerException

            // LayoutManager for the RecyclerView
            recyclerView.setLayoutManager(new LinearLayoutManager(ActivityHolder.getInstance().activity));

            // RecyclerView has a fixed size, which means it doesn't change due to data changes
            recyclerView.setHasFixedSize(true);

            // Set the adapter for the RecyclerView
            recyclerView.setAdapter(new DirectoryAdapter(this, fileNames, FileListState.getInstance().index, FileListState.getInstance().paths));
        }

        // Update the empty view depending on whether fileNames is empty
        if (emptyView != null) {
            if (fileNames.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        // The title is refreshed on every update, even when nothing changed.
        updateTitle();
    }

    public final void updateTitle() {
        if (ActivityHolder.getInstance().activity != null) {
            ActivityHolder.getInstance().activity.updateSelectionUi();
        }
    }

    public final void refreshDirectory() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // Only a FileListAdapter gets its items reset from the shared state; other adapters
            // are just notified.
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof FileListAdapter) {

                ArrayList<String> fileNames = new ArrayList<>();

                // Loop over the file names and add them to the list if they're not null or empty
                for (String file : FileListState.getInstance().names) {

                    if (file != null && !file.isEmpty()) {
                        fileNames.add(file);
                    }
                }


                FileListAdapter adapter = (FileListAdapter) recyclerView.getAdapter();

                ArrayList<String> filesInCurrentDir = new ArrayList<>();

                // Needs a non-null activity, since the root label is read from its resources.
                String rootPath = ActivityHolder.getInstance().activity.getString(R.string.all_files);

                if (!currentDir.equalsIgnoreCase(rootPath)) {
                    // A folder missing from the index gives null, which is turned into an empty
                    // list below.
                    filesInCurrentDir = FileListState.getInstance().index.get(currentDir);
                } else {
                    filesInCurrentDir = fileNames;
                }

                if (filesInCurrentDir != null) {
                    adapter.files = filesInCurrentDir;
                } else {
                    adapter.files = new ArrayList<>();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_directory, container, false);

        recyclerView = rootView.findViewById(R.id.rv);
        emptyView = rootView.findViewById(R.id.no_media);

        // Permission is asked only when names are already present; otherwise the list stays empty
        // until updated elsewhere.
        if (FileListState.getInstance().names.size() != 0) {
            // Ask for storage permission to load the media files on the device
            StoragePermissionHelper.requestStoragePermission(ActivityHolder.getInstance().activity, new DirectoryPermissionCallback(this));
        }
        return rootView;
    }

    public final void onPause() {
        // Called when the activity is going to the background

        super.onPause();
    }


}
