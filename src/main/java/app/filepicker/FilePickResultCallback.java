/*
 * Handles the results of FilePicker's three launchers, with callbackType choosing the kind. Type 0
 * handles a single document and type 1 handles a folder tree; any other value, 2 as FilePicker
 * registers it, handles a multi-select pick. Each branch ignores results that are not RESULT_OK.
 * It then tries to persist read/write access to every returned URI through picker.activity's
 * content resolver and passes the result to the listener stored on the picker. Listeners are read
 * when the result arrives, so the listener from the most recent showSourceDialog or
 * showFolderPicker call receives it.
 */
package app.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;

public final class FilePickResultCallback implements ActivityResultCallback<ActivityResult> {
    /**
     * Set by the FilePicker constructor: fileLauncher gets 0, treeLauncher gets 1, and
     * multipleFileLauncher gets 2.
     */
    public final int callbackType;
    public final FilePicker picker;

    public FilePickResultCallback(FilePicker filePicker, int i) {
        this.callbackType = i;
        this.picker = filePicker;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (this.callbackType) {
            case 0:
                // Cancelled or failed picks are ignored.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // RESULT_OK can still arrive without data or without a URI; in that case no
                    // listener is called.
                    if (data != null) {
                        Uri data2 = data.getData();
                        if (data2 != null) {
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add(data2.toString());
                            // Keep only the read/write grant flags for persisting
                            int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Context context2 = picker.activity;
                            if (context2 != null) {
                                try {
                                    // A failure to persist, such as a grant that was not
                                    // persistable, is printed and skipped, so the listener still
                                    // receives the URI.
                                    context2.getContentResolver().takePersistableUriPermission(data2, flags);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // picker.callback is the FolderResultListener stored by
                            // showSourceDialog; a null listener drops the result.
                            FilePicker.FolderResultListener folderResultListener = picker.callback;
                            if (folderResultListener != null) {
                                folderResultListener.onFilesSelected(arrayList);
                            }
                        }
                    }
                    break;
                }
                break;
            case 1:
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data3 = result.getData();
                    if (data3 != null) {
                        Uri data4 = data3.getData();
                        if (data4 != null) {
                            int flags2 = data3.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Context context3 = picker.activity;
                            if (context3 != null) {
                                try {
                                    context3.getContentResolver().takePersistableUriPermission(data4, flags2);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            FilePicker.UriResultListener uriResultListener = picker.uriCallback;
                            if (uriResultListener != null) {
                                // Tree picks go to uriCallback as a Uri, not as a string list,
                                // because showFolderPicker registered a UriResultListener.
                                uriResultListener.onUriSelected(data4);
                            }
                        }
                    }
                    break;
                }
                break;
            default:
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data5 = result.getData();
                    if (data5 != null) {
                        ArrayList<String> arrayList2 = new ArrayList<>();
                        // A multi-select result carries its picks in ClipData. When that is
                        // absent, the single URI from getData is used instead.
                        ClipData clipData = data5.getClipData();
                        if (clipData != null) {
                            // Items or URIs that are null are skipped, so the list can be shorter
                            // than getItemCount().
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item itemAt = clipData.getItemAt(i);
                                if (itemAt != null) {
                                    Uri uri = itemAt.getUri();
                                    if (uri != null) {
                                        arrayList2.add(uri.toString());
                                        // Every item uses the outer intent's flags, because
                                        // individual ClipData items carry no grant flags of their
                                        // own.
                                        int flags3 = data5.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        Context context4 = picker.activity;
                                        if (context4 != null) {
                                            try {
                                                context4.getContentResolver().takePersistableUriPermission(uri, flags3);
                                            } catch (Exception e3) {
                                                e3.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Uri data6 = data5.getData();
                            if (data6 != null) {
                                arrayList2.add(data6.toString());
                                int flags4 = data5.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                Context context5 = picker.activity;
                                if (context5 != null) {
                                    try {
                                        context5.getContentResolver().takePersistableUriPermission(data6, flags4);
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Unlike case 0, the listener is called even with an empty list, for
                        // example when there is neither ClipData nor a data URI.
                        FilePicker.FolderResultListener folderResultListener2 = picker.callback;
                        if (folderResultListener2 != null) {
                            folderResultListener2.onFilesSelected(arrayList2);
                        }
                    }
                    break;
                }
                break;
        }
    }
}
