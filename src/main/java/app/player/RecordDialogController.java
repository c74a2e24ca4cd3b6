/*
 * Sets up the AMR record dialog in two stages. onPermissionResult runs after the storage check and
 * calls showRecordDialog when RECORD_AUDIO is granted or the API level predates runtime
 * permissions; otherwise it asks for microphone access in a non-cancelable dialog whose buttons
 * receive this controller. showRecordDialog resets the RecorderState held as host, picks the
 * output directory and a unique file name, and creates the recorder and player if they are absent.
 * It then inflates the record layout and wires its radio buttons and action buttons to listeners
 * that all share that same state. Views and dialogs are built on the activity held by
 * ActivityHolder.
 */
package app.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import app.filepicker.FileUtils;
import app.filepicker.PermissionDenyClickListener;
import app.filepicker.PermissionResultHandler;
import app.filepicker.RecordPermissionClickListener;
import app.filepicker.StoragePermissionHelper;
import app.io.ApiLevelCheck;
import app.io.PrefsHelper;
import app.record.AmrRecorder;
import app.state.ActivityHolder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.io.File;

// Opens the AMR record dialog once the storage and record permissions are granted
public final class RecordDialogController
        implements StoragePermissionHelper.PermissionCallback,
                   PermissionResultHandler {

    /**
     * The host is cast to RecorderState for dialog work.
     */
    private final Object host;

    /**
     * host is kept as Object and must be a RecorderState; every method casts it, so any other type
     * fails with ClassCastException at the cast.
     */
    public RecordDialogController(Object host) {
        this.host = host;
    }
    // Callback invoked when permission check completes
    @Override
    public void onPermissionResult(boolean granted) {
        // The cast runs before the granted check, so a wrong host type throws even when permission
        // is denied.
        RecorderState s = (RecorderState) host;
        if (!granted) return;

        AmrActivity a = ActivityHolder.getInstance().activity;
        // A new controller over the same state both opens the dialog and is handed to the
        // permission prompt's listeners.
        RecordDialogController controller = new RecordDialogController(s);
        // Below Marshmallow, RECORD_AUDIO is granted at install time, so the dialog opens at once
        // with autoStart true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            controller.showRecordDialog(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(a,
                Manifest.permission.RECORD_AUDIO);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                controller.showRecordDialog(true);
            } else if (a != null && !a.isDestroyed()) {
                android.content.DialogInterface.OnClickListener pos =
                    new RecordPermissionClickListener(a, controller);
                android.content.DialogInterface.OnClickListener neg =
                    new PermissionDenyClickListener(controller);
                // setCancelable(false) forces a choice: grant goes to
                // RecordPermissionClickListener and cancel goes to PermissionDenyClickListener,
                // both holding the controller.
                AlertDialog dialog = new AlertDialog.Builder(a)
                    .setCancelable(false)
                    .setTitle(R.string.prompt_record_access_title)
                    .setMessage(R.string.prompt_record_access)
                    .setNegativeButton(R.string.cancel, neg)
                    .setPositiveButton(R.string.grant, pos)
                    .create();
                dialog.show();
            }
        }
    }
    /**
     * With autoStart false nothing happens. With true, timers and flags are reset, so a reopened
     * dialog starts from zero seconds, not recording, not playing and not loaded.
     */
    public void showRecordDialog(boolean autoStart) {
        RecorderState s = (RecorderState) host;
        if (autoStart) {
            s.recordSeconds = 0;
            s.playSeconds = 0;
            s.recording = false;
            s.playing = false;
            s.loaded = false;
            // The base name is record with extension .amr; uniqueFileName then decides the name
            // actually used.
            s.fileName = "record";
            s.fileExtension = ".amr";
            if (ApiLevelCheck.isLegacyApi()) {
                // Legacy levels record into the shared music directory; the trailing separator
                // lets directory plus fileName form the full path.
                s.directory = FileUtils.musicDirectory + File.separator;
                s.fileName = FileUtils.uniqueFileName(s.directory,
                    s.fileName, s.fileExtension);
            } else {
                File[] externalDirs = ActivityHolder.getInstance().activity
                    .getExternalFilesDirs(null);
                // Newer levels use the first directory returned by getExternalFilesDirs, again
                // with a trailing separator.
                s.directory = externalDirs[0].getAbsolutePath()
                    + File.separator;
                // An existing record.amr in that directory is deleted first, which frees the base
                // name before uniqueFileName runs.
                s.filePath = s.directory + s.fileName + s.fileExtension;
                if (new File(s.filePath).exists()) {
                    new File(s.filePath).delete();
                }
                if (externalDirs.length > 0) {
                    s.fileName = FileUtils.uniqueFileName(
                        externalDirs[0].getAbsolutePath(),
                        s.fileName, s.fileExtension);
                }
            }
            // filePath is rebuilt from directory and the name returned by uniqueFileName, and no
            // extension is appended here.
            s.filePath = s.directory + s.fileName;
            // Recorder and player are reused across openings; a new AmrRecorder is bound to
            // filePath only when none exists yet.
            if (s.recorder == null) {
                s.recorder = new AmrRecorder(ActivityHolder.getInstance().activity, s.filePath);
            }
            if (s.player == null) {
                s.player = new MediaPlayer();
            }
            // The record layout is inflated into a plain LinearLayout, which becomes the dialog's
            // view.
            LinearLayout dialogContent = new LinearLayout(ActivityHolder.getInstance().activity);
            View.inflate(
                ActivityHolder.getInstance().activity, R.layout.dialog_amr_record, dialogContent);
            android.app.AlertDialog.Builder recordDialogBuilder = new android.app.AlertDialog.Builder(
                ActivityHolder.getInstance().activity);
            // Because the dialog is not cancelable, it closes through its cancel button or from
            // code; RecorderDismissListener runs on each dismissal with the shared state.
            recordDialogBuilder.setView(dialogContent)
                .setCancelable(false)
                .setOnDismissListener(new RecorderDismissListener(s))
                .setNegativeButton(R.string.cancel, new CancelClickListener());
            s.dialog = recordDialogBuilder.create();
            // Views are looked up only after show(), when the AlertDialog's content exists; in a
            // destroyed activity nothing is shown or wired.
            if (!ActivityHolder.getInstance().activity.isDestroyed()) {
                s.dialog.show();
                ((RadioButton) s.dialog.findViewById(R.id.amr_nb))
                    .setOnCheckedChangeListener(s.formatListener);
                ((RadioButton) s.dialog.findViewById(R.id.amr_wb))
                    .setOnCheckedChangeListener(s.formatListener);
                // Legacy levels show the full file path in the label; newer levels show only the
                // file name.
                if (ApiLevelCheck.isLegacyApi()) {
                    ((TextView) s.dialog.findViewById(R.id.file_path))
                        .setText(s.filePath);
                } else {
                    ((TextView) s.dialog.findViewById(R.id.file_path))
                        .setText(s.fileName);
                }
                // On legacy levels the music directory is the default output folder. A cached
                // CACHE_SELECTED_STORAGE_URI path overrides it only while that path is still a
                // directory, and either choice is written to the static
                // RecorderState.outputFolderUri and shown in the label.
                if (ApiLevelCheck.isLegacyApi()) {
                    String musicPath = FileUtils.musicDirectory;
                    File musicDir = new File(musicPath);
                    if (musicDir.isDirectory()) {
                        RecorderState.outputFolderUri = musicPath;
                        ((TextView) s.dialog.findViewById(R.id.selected_picture_path))
                            .setText(RecorderState.outputFolderUri);
                    }
                    String cachedPath = PrefsHelper.getStringPref(
                        ActivityHolder.getInstance().activity,
                        "CACHE_SELECTED_STORAGE_URI");
                    if (cachedPath != null && new File(cachedPath).isDirectory()) {
                        RecorderState.outputFolderUri = cachedPath;
                        ((TextView) s.dialog.findViewById(R.id.selected_picture_path))
                            .setText(RecorderState.outputFolderUri);
                    }
                } else {
                    // On newer levels the cached value is parsed as a tree URI and used only while
                    // a persisted permission for it is held and the folder is a writable
                    // directory; the label then shows .../name/.
                    String cachedUri = PrefsHelper.getStringPref(
                        ActivityHolder.getInstance().activity,
                        "CACHE_SELECTED_STORAGE_URI");
                    if (cachedUri != null) {
                        Uri uri = Uri.parse(cachedUri);
                        if (StoragePermissionHelper.hasPersistedUriPermission(
                            ActivityHolder.getInstance().activity, uri)) {
                            DocumentFile selectedDocument = DocumentFile.fromTreeUri(
                                ActivityHolder.getInstance().activity,
                                Uri.parse(cachedUri));
                            if (selectedDocument.canWrite() && selectedDocument.isDirectory()) {
                                RecorderState.outputFolderUri = selectedDocument
                                    .getUri().toString();
                                selectedDocument.getName();
                                ((TextView) s.dialog.findViewById(R.id.selected_picture_path))
                                    .setText(".../" + selectedDocument.getName() + "/");
                            }
                        }
                    }
                }
                ((TextView) s.dialog.findViewById(R.id.select_path))
                    .setOnClickListener(new PermissionClickListener(s));
                ((FloatingActionButton) s.dialog.findViewById(R.id.record))
                    .setOnClickListener(new RecordToggleListener(s));
                ((FloatingActionButton) s.dialog.findViewById(R.id.play))
                    .setOnClickListener(new PlayClickListener(s));
                ((FloatingActionButton) s.dialog.findViewById(R.id.record_pause)).setVisibility(View.GONE);
                ((FloatingActionButton) s.dialog.findViewById(R.id.record_pause))
                    .setOnClickListener(new RecordClickListener(s));
                ((FloatingActionButton) s.dialog.findViewById(R.id.restart))
                    .setOnClickListener(new RestartClickListener(s));
                ((FloatingActionButton) s.dialog.findViewById(R.id.delete))
                    .setOnClickListener(new DeleteClickListener(s));
                ((FloatingActionButton) s.dialog.findViewById(R.id.share))
                    .setOnClickListener(new ShareClickListener(s));
            }
        }
    }
}
