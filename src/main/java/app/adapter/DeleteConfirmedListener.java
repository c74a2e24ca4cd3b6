/*
 * Runs when the user confirms removing a row from a PickerAdapter list: it takes the entry at the
 * captured index out of the activity's selectedFiles, refreshes the activity's adapter and the
 * convert control, scrolls near the removed row and shows a toast. Only the list entry is removed;
 * no file is touched.
 */
package app.adapter;

import android.content.DialogInterface;
import android.widget.Toast;

import grant.amr.to.mp3.R;

import app.state.ActivityHolder;

public final class DeleteConfirmedListener implements DialogInterface.OnClickListener {
    public final PickerAdapter owner;

    public final int index;

    public final String name;

    public DeleteConfirmedListener(PickerAdapter owner_in, int index_in, String name_in) {
        owner = owner_in;
        index = index_in;
        name = name_in;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The index was captured when the row was bound, so it assumes selectedFiles still holds
        // the same entries in the same order.
        owner.activity.selectedFiles.remove(index);
        owner.activity.adapter.notifyDataSetChanged();
        // Called after the removal so the convert control reflects the shortened list, for example
        // when it becomes empty.
        owner.activity.updateConvertVisibility();
        // Scrolls to the row just before the removed one through the RecyclerView held in
        // owner.volatileRv.
        owner.volatileRv.getLayoutManager().scrollToPosition(index - 1);

        String msg = "''" + name + "''" + " " + ActivityHolder.getInstance().activity.getResources().getString(R.string.prompt_delete_success);
        // The list has already changed at this point; only the toast depends on the activity still
        // being alive.
        if(!owner.activity.isDestroyed())
            Toast.makeText(ActivityHolder.getInstance().activity, msg, Toast.LENGTH_SHORT).show();
    }
}
