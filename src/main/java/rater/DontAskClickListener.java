package rater;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "Don't ask again": stores dontshowagain in the "apprater" preferences and closes the prompt.
 */
public final class DontAskClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no rater built, nothing is stored, but the prompt still closes.
        if (AppRater.activity != null) {
            SharedPreferences.Editor editor = AppRater.activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
            editor.putBoolean("dontshowagain", true);
            // commit writes synchronously, so the flag is saved before the dismiss.
            editor.commit();
        }
        dialog.dismiss();
    }
}
