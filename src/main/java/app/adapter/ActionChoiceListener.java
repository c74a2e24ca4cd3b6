/*
 * Handles a choice from a per-file action list. The chosen file path is first added to the shared
 * FileListState selection. Depending on the pressed index, it then opens the convert dialog
 * through ActivityHolder, or SplitActivity or FuseActivity through the owning AmrListAdapter's
 * host. The dialog is dismissed afterwards.
 */
package app.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import app.state.ActivityHolder;
import app.state.FileListState;

import grant.amr.to.mp3.FuseActivity;
import grant.amr.to.mp3.SplitActivity;

public final class ActionChoiceListener implements DialogInterface.OnClickListener {
    public final AmrListAdapter owner;
    public final String path;

    public ActionChoiceListener(AmrListAdapter amrListAdapter, String path) {
        this.owner = amrListAdapter;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Index 0 opens the convert dialog, index 1 opens SplitActivity, index 2 opens FuseActivity;
        // other indexes only dismiss.
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    // The path is put into the shared selection before the screen opens, in each
                    // of the three branches.
                    FileListState.getInstance().selectedPaths.add(this.path);
                    this.owner.host.startActivity(new Intent(
                            this.owner.host.getActivity(), FuseActivity.class));
                }
            } else {
                FileListState.getInstance().selectedPaths.add(this.path);
                this.owner.host.startActivity(
                        new Intent(this.owner.host.getActivity(), SplitActivity.class));
            }
        } else {
            FileListState.getInstance().selectedPaths.add(this.path);
            ActivityHolder.getInstance().activity.convertDialog.showConvertDialog(1);
        }
        // Dismissal runs for every index, including ones that open nothing.
        dialogInterface.dismiss();
    }
}
