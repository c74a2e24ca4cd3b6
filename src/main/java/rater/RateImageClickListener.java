package rater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.view.View;

import app.share.FileActions;

/**
 * A tap on the prompt's rating image does what "Rate" does: stores dontshowagain, closes the
 * rater's dialog and opens the app's store page.
 */
public final class RateImageClickListener implements View.OnClickListener {
    public final AppRater rater;
    public final Activity activity;
    public final SharedPreferences.Editor editor;

    public RateImageClickListener(AppRater rater, Activity activity, SharedPreferences.Editor editor) {
        this.rater = rater;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        // With no editor the flag is not stored; closing and opening the store still happen.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        // The rater must be set; its dialog may be unset, and then there is nothing to close.
        if (rater.dialog != null) {
            rater.dialog.dismiss();
        }
        try {
            FileActions.rateApp(activity);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles the store link.
            e.printStackTrace();
        }
    }
}
