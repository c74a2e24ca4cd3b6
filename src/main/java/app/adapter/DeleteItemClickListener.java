/*
 * Handles a tap on a picker row's remove control: the view is hidden and, 50 ms later, restored
 * before a confirmation dialog is built that names the row's file. Choosing yes hands the owner,
 * index and name to DeleteConfirmedListener, which removes the entry; choosing no only dismisses.
 * The index is fixed when the listener is created.
 */
package app.adapter;

import android.net.Uri;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.io.ApiLevelCheck;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

import org.apache.commons.io.FilenameUtils;

public final class DeleteItemClickListener implements View.OnClickListener {
    public final PickerAdapter owner;

    public final int index;

    public DeleteItemClickListener(PickerAdapter owner_in, int index_in) {
        owner = owner_in;
        index = index_in;
    }

    @Override
    public final void onClick(View view) {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setVisibility(View.VISIBLE);
                String name;
                // The row's name is the last path segment on legacy API levels and the document
                // display name for a URI string otherwise; the URI case can yield null.
                if (ApiLevelCheck.isLegacyApi()) {
                    name = FilenameUtils.getName(owner.paths.get(index));
                } else {
                    Uri u = Uri.parse(owner.paths.get(index));
                    DocumentFile df =
                            DocumentFile.fromSingleUri(owner.activity,
                                    u);
                    name = df.getName();
                }

                // Returns without a dialog when either activity reference is gone; the name lookup
                // above has already run by then.
                if (owner.activity == null || ActivityHolder.getInstance().activity == null) return;

                // Message: first prompt, the name in bold between doubled quotes, second prompt,
                // question mark; it is parsed as HTML when set on the dialog.
                String msg = ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_remove_1) + " " + "<b>" + "''" + name + "''" + "</b> " + ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_remove_2)  + " ?";
                if(!owner.activity.isDestroyed())
                    new AlertDialog.Builder(owner.activity)
                        .setCancelable(false)
                        .setMessage(Html.fromHtml(msg))
                        .setNegativeButton(ActivityHolder.getInstance().activity.getString(R.string.no), new CancelDialogListener())
                        .setPositiveButton(ActivityHolder.getInstance().activity.getString(R.string.yes), new DeleteConfirmedListener(owner, index, name))
                        .create()
                        .show();
            }
        }, 50);
    }
}
