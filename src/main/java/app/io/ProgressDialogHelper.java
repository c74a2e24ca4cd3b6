/*
 * Builds a non-cancellable progress dialog from the dialog_progress_utility layout and keeps its
 * info text, two indicator texts and progress bar. The builder is prepared in the constructor, and
 * the dialog field starts out null.
 */
package app.io;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.filepicker.DialogDismissListener;

import grant.amr.to.mp3.R;

public final class ProgressDialogHelper {

    public Activity activity;
    public AlertDialog.Builder dialogBuilder = null;
    public AlertDialog dialog = null;
    public TextView infoText;
    public TextView indicatorText1;
    public TextView indicatorText2;
    public ProgressBar progressBar = null;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
        LinearLayout dialogView1 = new LinearLayout(activity);
        // When a root is given, View.inflate attaches the layout to it and returns that root, so
        // the view lookups below search inside the container.
        View dialogView = View.inflate(activity, R.layout.dialog_progress_utility, dialogView1);
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView1);
        dialogBuilder.setCancelable(false);
        // DialogDismissListener receives this helper and the value 1.
        dialogBuilder.setOnDismissListener(new DialogDismissListener(this, 1));
        this.infoText = dialogView.findViewById(R.id.info);
        this.indicatorText1 = dialogView.findViewById(R.id.progress_indicator_1);
        this.indicatorText2 = dialogView.findViewById(R.id.progress_indicator_2);
        this.progressBar = dialogView.findViewById(R.id.progress_indicator);
    }

    public final void dismissDialog() {
        Activity dialogActivity = activity;
        AlertDialog alertDialog = dialog;
        // The dialog is dismissed only while it is showing and its activity is not destroyed.
        // While the dialog field is null, nothing happens.
        if (dialogActivity != null && !dialogActivity.isDestroyed() && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
