package app.filepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.chooser.ChooserCallbackListener;
import app.chooser.FilePickerDialog;
import app.io.ApiLevelCheck;
import app.io.ExternalStorageFinder;
import app.selection.FileSelection;

import grant.amr.to.mp3.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Static entry points that open the app's file, multi-file and directory pickers and route each
 * result to a caller-supplied callback.
 */
public final class LegacyFilePicker {

    /**
     * The checked files of the multi-file chooser opened last; DialogDismissListener reads it.
     */
    public static FileSelection selectionState;

    /**
     * The files picked in the multi-file chooser opened last; showMultiFileDialog empties it each
     * time a new picker opens.
     */
    public static ArrayList<File> selectedFiles = new ArrayList<>();
    
    /**
     * Shows a multi-file picker dialog
     */
    public static void showMultiFileDialog(Activity activity, String path, FilesCallback callback) {
        // A finishing or destroyed activity cannot host a dialog, so the call is dropped without
        // invoking the callback.
        if (activity == null || activity.isDestroyed()) return;
        
        // Clears the previous session's picks so they do not carry over into the new selection.
        if (selectedFiles != null) {
            selectedFiles.clear();
        }
        
        FilePickerDialog builder = new FilePickerDialog(activity);
        builder.setDirectoryOnly(false);          // Files only
        builder.multiSelect = true;          // Multi-select
        
        String selectText = activity.getString(R.string.select_files);
        String cancelText = activity.getString(R.string.cancel);
        String doneText = activity.getString(R.string.done);
        
        builder.title = selectText;
        builder.cancelButtonText = cancelText;
        builder.doneButtonText = doneText;
        builder.setStartPath(path);
        
        // Folders and .amr files are listed; each file picked or unpicked is toggled in
        // selectedFiles.
        builder.fileFilter = new AmrChooserListener(8);
        builder.chosenListener = new AmrChooserListener(9);
        
        // The done button reports selectedFiles through the callback. A single file picked by a
        // tap closes the dialog, and the dismiss listener reports it.
        builder.doneListener = new ChooserCallbackListener(callback);
        builder.dismissListener = new DialogDismissListener(callback, 0);
        // Cancelling the dialog only closes it and never invokes the callback.
        builder.cancelListener = DialogInterface::cancel;
        
        // The selection is read after build() and before show(). Each new picker replaces
        // selectionState, so only the picker opened last is tracked.
        builder.build();
        selectionState = builder.selection;
        builder.show();
    }
    
    /**
     * Shows storage source selection dialog for legacy API
     */
    public static void showStorageSourceDialog(AppCompatActivity activity, int source, FilesCallback callback) {
        // Only runs on legacy API levels; on newer levels the call does nothing and the callback
        // is never invoked.
        if (!ApiLevelCheck.isLegacyApi()) return;
        
        ArrayList<String> storagePaths = ExternalStorageFinder.findExternalStorages(activity);
        String externalStorage = null;
        
        // When more than one external storage is found, only the first one is offered.
        if (storagePaths.size() > 0) {
            externalStorage = storagePaths.get(0);
        }
        
        // Without a second storage there is nothing to choose, so the picker opens at the primary
        // storage root. A source other than 1 or 2 shows nothing.
        if (externalStorage == null) {
            // No external storage, use default
            if (source == 1) {
                // Source 1 opens the single-file picker and source 2 the multi-file picker, both
                // at the primary storage root.
                showFileDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), callback);
            } else if (source == 2) {
                showMultiFileDialog(activity, Environment.getExternalStorageDirectory().getAbsolutePath(), callback);
            }
        } else {
            // Show dialog to choose between external storage and internal storage
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            // The dialog is created without being shown, so the destroyed check below runs before
            // anything appears.
            Dialog dialog = dialogBuilder
                    .setTitle(R.string.select_file_source)
                    .setItems(R.array.storage_legacy, new StoragePathClickListener(source, activity, callback, externalStorage))
                    .setPositiveButton(R.string.cancel, new DismissClickListener())
                    .create();
            
            // The activity may have been destroyed while the dialog was being built, and showing
            // it then would fail.
            if (!activity.isDestroyed()) {
                dialog.show();
            }
        }
    }
    
    /**
     * Shows a directory picker dialog
     */
    public static void showDirectoryPicker(AppCompatActivity activity, PathCallback callback) {
        // Same guard as the file pickers: with no live activity the call is dropped and the
        // callback never runs.
        if (activity == null || activity.isDestroyed()) return;
        
        // The toast explains the purpose before the picker opens, because the dialog title only
        // names the output folder.
        Toast.makeText(activity, activity.getString(R.string.prompt_select_directory), Toast.LENGTH_LONG).show();
        
        FilePickerDialog builder = new FilePickerDialog(activity);
        builder.setDirectoryOnly(true);  // Directories only
        
        String title = activity.getString(R.string.select_output_folder);
        String selectText = activity.getString(R.string.select_folder);
        String cancelText = activity.getString(R.string.cancel);
        
        builder.title = title;
        // The done button picks the folder shown.
        builder.doneButtonText = selectText;
        builder.cancelButtonText = cancelText;
        // The folder picker always starts at the primary storage root, whatever folder was chosen
        // before.
        builder.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        
        // The chosen folder reaches the callback through the adapter rather than through a done
        // listener.
        builder.chosenListener = new PathCallbackAdapter(callback);
        builder.cancelListener = new CancelListener();
        
        builder.build();
        builder.show();
    }
    
    /**
     * Shows a single file picker dialog
     */
    public static void showFileDialog(Activity activity, String path, FilesCallback callback) {
        // A finishing or destroyed activity cannot host a dialog, so the call is dropped without
        // invoking the callback.
        if (activity == null || activity.isDestroyed()) return;
        
        FilePickerDialog builder = new FilePickerDialog(activity);
        builder.setDirectoryOnly(false);  // Files only, no directories
        
        String selectText = activity.getString(R.string.select_files);
        String cancelText = activity.getString(R.string.cancel);
        String doneText = activity.getString(R.string.done);
        
        builder.title = selectText;
        builder.cancelButtonText = cancelText;
        builder.doneButtonText = doneText;
        builder.setStartPath(path);
        
        builder.chosenListener = new FilePickerDialog.OnChosenListener() {
            @Override
            public final void onChosen(String selectedPath, File file) {
                // The single pick is wrapped in a one-element list so that single and multi
                // pickers share the same FilesCallback.
                ArrayList<File> fileList = new ArrayList<>();
                // The File is rebuilt from the reported path string and not taken from the file
                // argument.
                fileList.add(new File(selectedPath));
                callback.onFilesSelected(fileList);
            }
        };
        
        builder.cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        };
        
        // build() must come before show(), as in the other pickers.
        builder.build();
        builder.show();
    }
    
    /**
     * Interface for directory selection callback
     */
    public interface PathCallback {
        /**
         * Receives the path of the folder chosen in the directory picker.
         */
        void onPathSelected(String path);
    }
    
    /**
     * Interface for file selection callback
     */
    public interface FilesCallback {
        /**
         * When called from the single-file picker, files always holds exactly one entry.
         */
        void onFilesSelected(ArrayList<File> files);
    }
}
