package app.chooser;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.selection.FileSelection;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A file or folder chooser on the file system, shown as an AlertDialog: the current folder's path
 * over a list of its entries (".." first, then folders, then files, hidden ones left out). A tap
 * on a folder opens it. A tap on a file picks it and closes the dialog; with multiSelect a long
 * press checks or unchecks files instead (a tap too, once any file is checked) and the done
 * button ends the pick. In a folder chooser only folders are listed and the done button picks the
 * folder shown.
 */
public final class FilePickerDialog {

    /**
     * Receives a picked file, or the picked folder, with its absolute path.
     */
    public interface OnChosenListener {
        void onChosen(String path, File file);
    }

    public final Activity activity;
    public String title;
    public String doneButtonText;
    public String cancelButtonText;
    public boolean multiSelect;
    /**
     * Which entries a file chooser lists; null lists all.
     */
    public FileFilter fileFilter;
    /**
     * Told of each file picked, checked or unchecked, or of the folder picked.
     */
    public OnChosenListener chosenListener;
    /**
     * Run by the done button of a file chooser.
     */
    public DialogInterface.OnClickListener doneListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;
    /**
     * The files checked in a multiSelect chooser.
     */
    public final FileSelection selection = new FileSelection();

    private boolean directoryOnly;
    private File startDir;
    private File currentDir;
    private AlertDialog dialog;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    private final ArrayList<File> entries = new ArrayList<>();
    private final ArrayList<String> labels = new ArrayList<>();

    public FilePickerDialog(Activity activity) {
        this.activity = activity;
    }

    public void setDirectoryOnly(boolean directoryOnly) {
        this.directoryOnly = directoryOnly;
    }

    /**
     * The folder shown first; a file path starts in its folder, and a missing path in the
     * external storage root.
     */
    public void setStartPath(String path) {
        File dir = path == null ? null : new File(path);
        if (dir != null && !dir.isDirectory()) {
            // A file path, or a path that does not exist, falls back to its parent: "/x/song.mp3"
            // gives "/x".
            dir = dir.getParentFile();
        }
        // getParentFile is null for a bare name; a parent that is not a folder also ends at the
        // external storage root.
        if (dir == null || !dir.isDirectory()) {
            dir = Environment.getExternalStorageDirectory();
        }
        startDir = dir;
    }

    /**
     * Creates the dialog from the fields set so far; show() calls it when it has not run.
     */
    public void build() {
        // 16 dp in pixels: density 2.0 gives 32 px, and the path line gets half of that above and
        // below.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        pathView = new TextView(activity);
        pathView.setPadding(padding, padding / 2, padding, padding / 2);
        layout.addView(pathView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(position, false);
            }
        });
        // The long-press listener is attached only if multiSelect is already set when build runs.
        if (multiSelect) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onEntryClicked(position, true);
                    return true;
                }
            });
        }
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(doneButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A folder chooser reports currentDir, the folder on screen at press time,
                        // and never runs doneListener.
                        if (directoryOnly) {
                            if (chosenListener != null && currentDir != null) {
                                chosenListener.onChosen(currentDir.getAbsolutePath(), currentDir);
                            }
                        } else if (doneListener != null) {
                            doneListener.onClick(dialogInterface, which);
                        }
                    }
                })
                .setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // cancel() runs cancelListener and then closes the dialog, so
                        // dismissListener fires as well.
                        dialogInterface.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .setOnDismissListener(dismissListener);
        dialog = builder.create();

        // Fills startDir when setStartPath was never called, so open always gets a folder.
        if (startDir == null) {
            setStartPath(null);
        }
        // Runs after pathView and adapter exist, because open writes to both.
        open(startDir);
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        // On a finishing or destroyed activity nothing is shown, but the built dialog is kept for
        // a later call.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Lists dir's entries and shows its path.
     */
    private void open(File dir) {
        // entries and labels stay index-aligned; onEntryClicked maps a list position to
        // entries.get(position).
        currentDir = dir;
        entries.clear();
        labels.clear();

        File parent = dir.getParentFile();
        // No ".." row at the root, where there is no parent, or when the parent can't be read.
        if (parent != null && parent.canRead()) {
            entries.add(parent);
            labels.add("..");
        }

        ArrayList<File> children = new ArrayList<>();
        // listFiles is null for an unreadable folder, which then lists at most the ".." row.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(".")) {
                    continue;
                }
                // A file chooser runs folders through fileFilter too, so a filter that rejects
                // folders also blocks opening them.
                if (directoryOnly ? !file.isDirectory() : fileFilter != null && !fileFilter.accept(file)) {
                    continue;
                }
                children.add(file);
            }
        }
        Collections.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : children) {
            entries.add(file);
            labels.add(label(file));
        }

        pathView.setText(dir.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    private String label(File file) {
        if (file.isDirectory()) {
            return file.getName() + "/";
        }
        return selection.isChecked(file) ? "\u2713 " + file.getName() : file.getName();
    }

    private void onEntryClicked(int position, boolean longClick) {
        File file = entries.get(position);
        // Folders always open, even on a long press.
        if (file.isDirectory()) {
            open(file);
            return;
        }
        // While any file is checked, plain taps toggle as well instead of picking.
        if (multiSelect && (longClick || selection.checkedItems.size() > 0)) {
            selection.toggle(file);
            if (chosenListener != null) {
                // Called on both check and uncheck with the same arguments; the listener has to
                // read selection to tell which happened.
                chosenListener.onChosen(file.getAbsolutePath(), file);
            }
            labels.set(position, label(file));
            adapter.notifyDataSetChanged();
        } else {
            if (chosenListener != null) {
                chosenListener.onChosen(file.getAbsolutePath(), file);
            }
            // A single pick closes the dialog without running doneListener.
            dialog.dismiss();
        }
    }
}
