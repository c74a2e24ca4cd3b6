/*
 * Handles the intent that launched AmrActivity once storage permission is granted, choosing
 * between three paths. On legacy API levels, a single shared or viewed URI is copied into the
 * cache and its temporary path is passed to showFileActionDialog. On newer levels, an
 * ACTION_SEND_MULTIPLE intent is filtered to readable documents with the supported extension and
 * offered in a convert-or-join dialog handled by ConvertChoiceListener. Any other intent takes a
 * single URI and passes its string straight to showFileActionDialog. When no usable file is found,
 * the activity finishes.
 */
package app.player;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.filepicker.StoragePermissionHelper;
import app.share.FileActions;
import app.io.ApiLevelCheck;
import app.state.ActivityHolder;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;

import java.util.ArrayList;
import java.util.Locale;

// Callback that processes incoming intent data after permission is granted
public final class IntentFileHandler
        implements StoragePermissionHelper.PermissionCallback {

    private final AmrActivity activity;

    public IntentFileHandler(AmrActivity activity) {
        this.activity = activity;
    }
    // Callback invoked when permission check completes
    @Override
    public void onPermissionResult(boolean granted) {
        // A denied permission returns without finishing the activity, unlike the no-file cases
        // below.
        if (!granted) return;

        if (ApiLevelCheck.isLegacyApi()) {
            AmrActivity a = activity;
            Intent intent = a.getIntent();
            // Without an intent the method returns and the activity stays open.
            if (intent == null) return;

            Uri uri = null;
            // With no ClipData the URI comes from getData(). Otherwise every clip item is walked
            // and each non-null item overwrites uri, so the last item decides, even when its URI
            // is null; for example, with three items the third item's URI is used.
            if (intent.getClipData() == null) {
                uri = intent.getData();
            } else {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item != null) uri = item.getUri();
                    }
                }
            }

            // A missing URI, a missing or nonexistent document, or a missing display name each end
            // the activity with finish() and return.
            if (uri == null) { a.finish(); return; }

            DocumentFile doc = DocumentFile.fromSingleUri(a, uri);
            if (doc == null || !doc.exists()) { a.finish(); return; }

            String name = doc.getName();
            if (name == null) { a.finish(); return; }

            boolean valid = false;
            // Only the first supported extension is checked
            for (int j = 0; j < 1; j++) {
                if (name.toLowerCase(Locale.getDefault())
                        .endsWith("." + AmrActivity.SUPPORTED_EXTENSIONS[j])) {
                    valid = true;
                    break;
                }
            }
            if (valid) {
                // On legacy levels the content is copied into the cache under its display name,
                // and the dialog gets that copy's path instead of the URI.
                String tempPath = FileActions.copyUriToCache(a, uri, name);
                a.showFileActionDialog(tempPath);
                // The data URI is cleared after hand-off, so later reads of getData() on this
                // intent return null.
                intent.setData(null);
            } else {
                a.finish();
            }
        } else {
            AmrActivity a = activity;
            Intent intent = a.getIntent();
            // Only ACTION_SEND_MULTIPLE takes the multi-file branch. A null intent or a null or
            // different action falls to the single-URI branch, which does nothing when the intent
            // is null.
            if (intent != null && intent.getAction() != null
                    && a.getIntent().getAction().equals(
                            Intent.ACTION_SEND_MULTIPLE)) {
                // Multiple files shared
                ArrayList<String> uriStrings = new ArrayList<>();
                // Shared files arrive as a Uri list in EXTRA_STREAM; a missing extra leaves
                // uriStrings empty, so the activity finishes.
                ArrayList<Uri> streamUris =
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (streamUris != null) {
                    for (final Uri streamUri : streamUris) {
                        DocumentFile doc = DocumentFile.fromSingleUri(
                                a, streamUri);
                        // On this level a document must also be readable, which the legacy branch
                        // does not require.
                        if (doc != null && doc.exists() && doc.canRead()) {
                            String name = doc.getName();
                            if (name != null) {
                                boolean matches = false;
                                // Only the first supported extension is checked
                                for (int i = 0; i < 1; i++) {
                                    if (name.toLowerCase(
                                            Locale.getDefault()).endsWith(
                                                "." + AmrActivity.SUPPORTED_EXTENSIONS[i])) {
                                        matches = true;
                                        break;
                                    }
                                }
                                if (matches) {
                                    // Matching URIs are kept as strings in the order received;
                                    // ConvertChoiceListener later adds them to the selected paths.
                                    uriStrings.add(String.valueOf(streamUri));
                                }
                            }
                        }
                    }
                }

                // With no usable file the activity closes and no dialog is shown.
                if (uriStrings.size() == 0) { a.finish(); return; }

                // Show dialog to choose between convert and join
                final String[] options = new String[]{
                    a.getString(R.string.convert_1),
                    a.getString(R.string.join_text)
                };

                // The dialog is built on the activity held by ActivityHolder, not on a, so it
                // attaches to whatever that holder currently points at.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                    ActivityHolder.getInstance().activity);
                // Item 0 is convert and item 1 is join, matching the order of options; the
                // positive button is labelled cancel and only dismisses.
                builder.setItems(options,
                        new ConvertChoiceListener(a, uriStrings))
                    .setPositiveButton(R.string.cancel,
                        new CancelDismissListener());

                Dialog dialog = builder.create();
                // If the activity is already destroyed, the dialog is created but never shown.
                if (!a.isDestroyed()) dialog.show();

                // Only the data URI is cleared; the EXTRA_STREAM list stays on the intent.
                intent.setData(null);
            } else {
                Intent viewIntent = a.getIntent();
                if (viewIntent != null) {
                    Uri uri = null;
                    // URI selection is the same as in the legacy branch: with ClipData present,
                    // the last item's URI replaces getData().
                    if (viewIntent.getClipData() == null) {
                        uri = viewIntent.getData();
                    } else {
                        ClipData clipData = viewIntent.getClipData();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                if (item != null) uri = item.getUri();
                            }
                        }
                    }

                    if (uri == null) { a.finish(); return; }

                    DocumentFile doc = DocumentFile.fromSingleUri(a, uri);
                    // Here an unreadable document also ends the activity.
                    if (doc == null || !doc.exists() || !doc.canRead()) {
                        a.finish();
                        return;
                    }

                    String name = doc.getName();
                    if (name == null) { a.finish(); return; }

                    boolean valid = false;
                    // Only the first supported extension is checked
                    for (int j = 0; j < 1; j++) {
                        if (name.toLowerCase(Locale.getDefault())
                                .endsWith("." + AmrActivity.SUPPORTED_EXTENSIONS[j])) {
                            valid = true;
                            break;
                        }
                    }
                    if (valid) {
                        // Unlike the legacy branch, no cache copy is made; the dialog receives the
                        // content URI string itself.
                        a.showFileActionDialog(uri.toString());
                        viewIntent.setData(null);
                    } else {
                        a.finish();
                    }
                }
            }
        }
    }
}
