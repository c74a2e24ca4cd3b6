/*
 * Runs 50 ms after a row's delete button is tapped: it shows the button again, finds the display
 * name of the file at the row's captured position, and asks in a non-cancelable dialog whether to
 * drop it, with Yes handing the index and row view to FuseRemoveItemListener. A position that no
 * longer fits selectedFiles does nothing.
 */
package grant.amr.to.mp3;

import android.app.AlertDialog;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import app.io.ApiLevelCheck;

import app.player.CancelDismissListener;
import app.player.FuseRemoveItemListener;

import org.apache.commons.io.FilenameUtils;

public final class DeleteRunnable implements Runnable {
    public final DeleteClickListener listener;
    public final View view;

    public DeleteRunnable(DeleteClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void run() {
        view.setVisibility(View.VISIBLE);
        // The position was captured when the row was built, so a list that has since shrunk can
        // leave it past the end; e.g. position 3 with two files fails 3 <= 1.
        if (listener.position <= listener.activity.selectedFiles.size() - 1) {
            FuseActivity activity = listener.activity;
            final View item = listener.itemView;
            String fileName;
            final int index = listener.position;
            if (index < 0) {
                return;
            } else if (index > activity.selectedFiles.size() - 1) {
                activity.populateList();
                return;
            }
            // Entries are plain file paths on legacy API levels and content URI strings otherwise,
            // so the name comes from the path or from the document.
            if (ApiLevelCheck.isLegacyApi()) {
                fileName = FilenameUtils.getName(activity.selectedFiles.get(index));
            } else {
                DocumentFile documentFile = DocumentFile.fromSingleUri(activity, Uri.parse(activity.selectedFiles.get(index)));
                fileName = documentFile.getName();
            }
            // The name is wrapped in bold HTML tags, which Html.fromHtml turns into styled text.
            String message = activity.getString(R.string.prompt_remove_1) + " <b>''" + fileName + "''</b> " + activity.getString(R.string.prompt_remove_2) + " ?";
            CharSequence styledMessage = Html.fromHtml(message);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false).setMessage(styledMessage)
                    .setNegativeButton(activity.getString(R.string.no), new CancelDismissListener());
            builder.setPositiveButton(activity.getString(R.string.yes), new FuseRemoveItemListener(activity, index, item)).create().show();
        }
    }
}
