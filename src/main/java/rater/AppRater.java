package rater;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The rate-this-app prompt. Its counters live in the "apprater" preferences (dontshowagain,
 * launch_count, date_firstlaunch); OutputFragment reads them and builds the dialog.
 */
public final class AppRater {
    /**
     * The activity of the last rater built; the dialog and its listeners use it.
     */
    public static Activity activity;
    /**
     * The app name shown in the prompt's message.
     */
    public static String appTitle;
    public int daysUntilPrompt;
    public int launchesUntilPrompt;
    public AlertDialog dialog;

    public AppRater(Activity activity) {
        // Every new rater replaces the shared activity, so all listeners use the newest rater's
        // activity.
        AppRater.activity = activity;
    }
}
