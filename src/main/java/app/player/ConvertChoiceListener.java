package app.player;

import android.content.DialogInterface;
import android.content.Intent;

import app.state.FileListState;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.FuseActivity;

import java.util.ArrayList;

// Dialog item listener for the convert-or-join selection
public final class ConvertChoiceListener implements DialogInterface.OnClickListener {

    private final AmrActivity activity;
    private final ArrayList<String> items;

    /**
     * @param activity AmrActivity reference
     * @param items    the list of items
     */
    public ConvertChoiceListener(AmrActivity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }
    // Dialog button click handler
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 is convert and 1 is join, matching the order of the options array built by the
        // caller; any other index only dismisses.
        if (which == 0) {
            // Convert: select the files and open the convert dialog
            FileListState.getInstance().selectedPaths.addAll(items);
            activity.convertDialog.showConvertDialog(1);
        } else if (which == 1) {
            // Join: open Fuse activity
            FileListState.getInstance().selectedPaths.addAll(items);
            activity.startActivity(
                new Intent(activity, FuseActivity.class));
        }
        dialog.dismiss();
    }
}
