/*
 * Runs when the user confirms deleting an output item: it dismisses the dialog and removes the
 * underlying file, using java.io.File on legacy API levels and a DocumentFile built from the
 * stored URI string otherwise. On success it drops the item's media record through owner.helper,
 * removes the row at the captured position from owner.items and notifies owner.owner.adapter; on
 * failure it only shows a toast. Both branches read strings and show toasts through the held
 * activity, so ActivityHolder must hold one.
 */
package app.adapter;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import app.io.ApiLevelCheck;
import app.model.OutputItem;
import app.state.ActivityHolder;

import grant.amr.to.mp3.R;

import java.io.File;
import java.io.IOException;

public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final OutputsAdapter owner;

    public final OutputItem item;

    /**
     * Index into owner.items captured when the row was bound; the removal below trusts that the
     * list has not been reordered or shortened since then.
     */
    public final int position;

    public ConfirmDeleteListener(OutputsAdapter owner_in, OutputItem item_in, int position_in) {
        owner = owner_in;
        item = item_in;
        position = position_in;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (ApiLevelCheck.isLegacyApi()) {
            String path = item.path;
            int lastIndexOf = path.lastIndexOf("/");
            // Starts as success and is cleared when the file is missing, when the delete call
            // returns false, or when resolving the canonical path throws.
            boolean deleted = true;
            String name = path.substring(lastIndexOf + 1);
            File file = new File(path);
            if (file.exists()) {
                try {
                    // The canonical form resolves relative parts and links before deleting;
                    // getCanonicalFile can throw IOException, which counts as a failed delete.
                    if (!file.getCanonicalFile().delete()) {
                        deleted = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    deleted = false;
                }
            } else {
                deleted = false;
            }
            if (deleted) {
                // The media record is removed before the row, and the row before the refresh, so
                // the list shown after notifyDataSetChanged no longer holds the item.
                owner.helper.deleteMedia(item);
                String msg = "''" + name + "'' " + ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_success);
                Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
                owner.items.remove(position);
                owner.owner.adapter.notifyDataSetChanged();
            } else {
                String msg = ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_fail) + " ''" + name + "''";
                Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The stored path is a URI string on newer API levels; the name is read before
            // deleting because the document can no longer be queried afterwards.
            Uri uri = Uri.parse(item.path);
            DocumentFile file = DocumentFile.fromSingleUri(ActivityHolder.getInstance().activity, uri);
            String name = file.getName();
            if (file.delete()) {
                owner.helper.deleteMedia(item);
                String msg = "''" + name + "'' " + ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_success);
                owner.items.remove(position);
                owner.owner.adapter.notifyDataSetChanged();
                // In this branch the toast is skipped when the activity is destroyed, though the
                // list update above still happens.
                if (!ActivityHolder.getInstance().activity.isDestroyed()) {
                    Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                String msg = ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_fail) + " ''" + name + "''";
                if (!ActivityHolder.getInstance().activity.isDestroyed()) {
                    Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
