/*
 * Delete button of the recorder dialog. After a 50 ms hide-and-show, it builds an HTML
 * confirmation that names the recording and shows it in a non-cancelable dialog. 'No' goes to
 * DismissClickListener, and 'Yes' goes to DeleteRecordingListener, which gets the shared
 * RecorderState and does the deletion. On legacy API levels the name is read from the file path;
 * otherwise it comes from the DocumentFile of documentUri.
 */
package app.player;

import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.io.ApiLevelCheck;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

public final class DeleteClickListener implements View.OnClickListener {
    public final RecorderState owner;

    public DeleteClickListener(RecorderState recorderState) {
        this.owner = recorderState;
    }

    @Override
    public final void onClick(final View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setVisibility(View.VISIBLE);

                // On legacy API levels the recording's path is deleted, otherwise its copy in the
                // chosen folder; without either the press has no effect.
                final String target = ApiLevelCheck.isLegacyApi() ? DeleteClickListener.this.owner.filePath
                        : DeleteClickListener.this.owner.documentUri;
                if (target != null) {
                    final String fileName = ApiLevelCheck.isLegacyApi() ? FilenameUtils.getName(target)
                            : DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, Uri.parse(target)).getName();
                    // The message is the prompt, then the name in bold between doubled single
                    // quotes with a question mark, then the permanent-action warning in bold after
                    // a blank line.
                    String fileDeleteMessage = ActivityHolder.getInstance().activity.getResources().getString(
                            R.string.prompt_delete_file) + " <b>\'\'" + fileName + "\'\'</b> ?<br><br><b>" +
                            ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_action_permanent) + "</b>";

                    // FROM_HTML_MODE_LEGACY exists from Android N on; older levels use the
                    // one-argument fromHtml.
                    final Spanned message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                            Html.fromHtml(fileDeleteMessage, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(fileDeleteMessage);

                    // A destroyed activity cannot host the dialog, so the press is dropped.
                    if(!ActivityHolder.getInstance().activity.isDestroyed()) {
                        new AlertDialog.Builder(ActivityHolder.getInstance().activity)
                                .setCancelable(false).setMessage(message)
                                .setNegativeButton(ActivityHolder.getInstance().activity.getString(R.string.no),
                                        new DismissClickListener())
                                .setPositiveButton(ActivityHolder.getInstance().activity.getString(R.string.yes),
                                        new DeleteRecordingListener(DeleteClickListener.this.owner)
                                ).create().show();
                    }
                }
            }
        }, 50);
    }
}
