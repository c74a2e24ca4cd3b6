/*
 * Handles a tap on an output row's delete control: the view is hidden and, 50 ms later, restored
 * before a confirmation dialog is built that names the file and warns that the action is
 * permanent. Choosing yes passes the same owner, item and position to ConfirmDeleteListener, which
 * does the deletion; choosing no only dismisses. The file name and all strings come through the
 * held activity in ActivityHolder.
 */
package app.adapter;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.io.ApiLevelCheck;
import app.model.OutputItem;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

public final class DeleteConfirmClickListener implements View.OnClickListener {
    public final OutputsAdapter owner;

    public final OutputItem item;

    public final int position;

    public DeleteConfirmClickListener(OutputsAdapter owner_in, OutputItem item_in, int position_in) {
        owner = owner_in;
        item = item_in;
        position = position_in;
    }

    @Override
    public final void onClick(View view) {
        // The view is hidden on click and made visible again after 50 ms, before the dialog is
        // built.
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                // On legacy API levels the name is the last path segment from
                // FilenameUtils.getName, for example "a.mp3" from "/x/y/a.mp3"; otherwise it is
                // the display name of the document behind the stored URI.
                String name = ApiLevelCheck.isLegacyApi() ? FilenameUtils.getName(item.path)
                        : DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, Uri.parse(item.path)).getName();
                // The message reads: delete prompt, the name in bold between doubled quotes, a
                // question mark, a blank line, then the permanent-action warning in bold.
                String msg = ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_file) + " <b>''" + name
                        + "''</b> ?<br><br><b>" + ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_action_permanent)
                        + "</b>";
                // From API 24 on the message is parsed in the legacy mode; older levels use the
                // single-argument Html.fromHtml.
                Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(msg);
                // The dialog is built only when the held activity exists and is not destroyed;
                // otherwise the tap ends with the view restored and no dialog.
                if (ActivityHolder.getInstance().activity != null && !ActivityHolder.getInstance().activity.isDestroyed()) {
                    new AlertDialog.Builder(ActivityHolder.getInstance().activity)
                            .setCancelable(false)
                            .setMessage(spanned)
                            .setNegativeButton(ActivityHolder.getInstance().activity.getString(R.string.no), new DismissDialogListener())
                            .setPositiveButton(ActivityHolder.getInstance().activity.getString(R.string.yes), new ConfirmDeleteListener(owner, item, position))
                            .create()
                            .show();
                }
            }
        }, 50);
    }
}
