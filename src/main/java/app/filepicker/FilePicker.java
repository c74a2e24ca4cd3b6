/*
 * Opens the system document picker for files or a folder tree through three launchers created in
 * the constructor, each paired with a FilePickResultCallback type. showSourceDialog and
 * showFolderPicker first store the caller's listener, then list one option per storage volume. The
 * chosen option calls launchFilePicker or launchTreePicker with a volume number. The result comes
 * back through FilePickResultCallback, which reads the stored listener and activity, so each show
 * call replaces the listener for any result still pending. registerForActivityResult has to run
 * before the activity starts, so the constructor must run early in the activity's life.
 */
package app.filepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import grant.amr.to.mp3.R;

import java.util.ArrayList;
import java.util.List;

public final class FilePicker {
    public AppCompatActivity activity;
    /**
     * Replaced by each showSourceDialog call; file results go to whichever listener was stored
     * last.
     */
    public FolderResultListener callback;
    public ActivityResultLauncher<Intent> fileLauncher;
    public ActivityResultLauncher<Intent> multipleFileLauncher;
    public ActivityResultLauncher<Intent> treeLauncher;
    public UriResultListener uriCallback;
    
    public FilePicker(AppCompatActivity appCompatActivity) {
        this.activity = appCompatActivity;
        // These three registrations pair fileLauncher with callback type 0, multipleFileLauncher
        // with type 2, and treeLauncher with type 1.
        this.fileLauncher = appCompatActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FilePickResultCallback(this, 0));
        this.multipleFileLauncher = appCompatActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FilePickResultCallback(this, 2));
        this.treeLauncher = appCompatActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FilePickResultCallback(this, 1));
    }

    public final void launchFilePicker(int volume, int pickMode, String mimeType, boolean volumeChosen) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        if (volumeChosen) {
            intent.setType(mimeType);
        } else {
            intent.setType("*/*");
        }
        if (volumeChosen) {
            // The initial location is only looked up when a specific storage volume was chosen,
            // which is when volumeChosen is true.
            Uri resolveInitialUri = new StorageVolumeResolver(this.activity).resolveInitialUri(volume);
            // A null URI from the resolver leaves EXTRA_INITIAL_URI unset, so the picker starts
            // wherever it chooses.
            if (resolveInitialUri != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, resolveInitialUri);
            }
        }
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        // Mode 2 enables multi-select, and its result then arrives through the ClipData branch of
        // callback type 2.
        if (pickMode == 2) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Only mode 1 and mode 2 launch anything; any other pickMode builds the intent and drops it.
        if (pickMode == 1) {
            ActivityResultLauncher<Intent> activityResultLauncher = this.fileLauncher;
            if (activityResultLauncher != null) {
                activityResultLauncher.launch(intent);
            }
        } else if (pickMode == 2) {
            ActivityResultLauncher<Intent> activityResultLauncher2 = this.multipleFileLauncher;
            if (activityResultLauncher2 != null) {
                activityResultLauncher2.launch(intent);
            }
        }
    }

    /**
     * Without a chosen volume, the picker starts at the root document of primary external storage.
     */
    public final void launchTreePicker(int volume, boolean volumeChosen) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        if (volumeChosen) {
            Uri resolveInitialUri = new StorageVolumeResolver(this.activity).resolveInitialUri(volume);
            if (resolveInitialUri != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, resolveInitialUri);
            }
        } else {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:"));
        }
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // The toast is shown only after a launch and only while the activity is alive; a null
        // launcher does nothing.
        if (this.treeLauncher != null) {
            this.treeLauncher.launch(intent);
            if (!this.activity.isDestroyed()) {
                Toast.makeText(this.activity, this.activity.getString(R.string.prompt_select_directory), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void showFolderPicker(UriResultListener uriResultListener) {
        this.uriCallback = uriResultListener;
        StorageManager storageManager = (StorageManager) this.activity.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? storageManager.getStorageVolumes() : null;
        // getStorageVolumes needs API 24; below that the list is null and counts as no volume.
        int size = storageVolumes == null ? 0 : storageVolumes.size();
        String[] stringArray = this.activity.getResources().getStringArray(R.array.storage_options);
        ArrayList<String> options = new ArrayList<>();
        // One option is added per volume, up to three. For example, two volumes give
        // storage_options[1] and [2]. With three or more volumes, the array needs at least four
        // entries.
        if (size > 0) {
            options.add(stringArray[1]);
        }
        if (size > 1) {
            options.add(stringArray[2]);
        }
        if (size > 2) {
            options.add(stringArray[3]);
        }
        // Zero or one volume means there is nothing to choose, so the primary storage root opens
        // directly.
        if (options.size() <= 1) {
            launchTreePicker(1, false);
            return;
        }
        if (this.activity == null) {
            return;
        }
        if (this.activity.isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.select_output_folder);
        builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Dialog index 0 opens the primary root without a chosen volume. Index 1 opens
                // volume 2 and index 2 opens volume 3.
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {
                            FilePicker.this.launchTreePicker(3, true);
                        }
                    } else {
                        FilePicker.this.launchTreePicker(2, true);
                    }
                } else {
                    FilePicker.this.launchTreePicker(1, false);
                }
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.cancel, new DismissClickListener());
        Dialog dialog = builder.create();
        // The dialog is built regardless, but it is shown only if the activity has not been
        // destroyed.
        if (!this.activity.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * storage_options[0] is always listed, so this dialog always appears. N volumes give N+1
     * options, capped at four, and StorageOptionClickListener handles the chosen index.
     */
    public final void showSourceDialog(int pickMode, FolderResultListener folderResultListener) {
        this.callback = folderResultListener;
        StorageManager storageManager = (StorageManager) this.activity.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? storageManager.getStorageVolumes() : null;
        int size = storageVolumes == null ? 0 : storageVolumes.size();
        String[] stringArray = this.activity.getResources().getStringArray(R.array.storage_options);
        ArrayList<String> options = new ArrayList<>();
        options.add(stringArray[0]);
        if (size > 0) {
            options.add(stringArray[1]);
        }
        if (size > 1) {
            options.add(stringArray[2]);
        }
        if (size > 2) {
            options.add(stringArray[3]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.select_file_source);
        builder.setItems(options.toArray(new String[options.size()]), new StorageOptionClickListener(this, pickMode)).setPositiveButton(R.string.cancel, new CancelClickListener());
        Dialog dialog = builder.create();
        if (this.activity.isDestroyed()) {
            return;
        }
        dialog.show();
     }

    public interface FolderResultListener {
        /**
         * Receives the picked document URIs as strings, one per file.
         */
        void onFilesSelected(ArrayList<String> arrayList);
    }

    public interface UriResultListener {
        /**
         * Receives the picked folder tree's URI.
         */
        void onUriSelected(Uri uri);
    }
}
