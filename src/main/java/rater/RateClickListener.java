package rater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.share.FileActions;

/**
 * "Rate": stores dontshowagain through the prompt's editor, closes the prompt and opens the app's
 * store page.
 */
public final class RateClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final SharedPreferences.Editor editor;

    public RateClickListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no editor the flag is not stored; the prompt still closes and the store opens.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        // Closed before the store link is tried, so it closes even when no app handles the link.
        dialog.dismiss();
        try {
            // The exception is caught so a device without a store app does not crash on the click.
            FileActions.rateApp(activity);
        } catch (ActivityNotFoundException e) {
            // No app on the device handles the store link.
            e.printStackTrace();
        }
    }
}
