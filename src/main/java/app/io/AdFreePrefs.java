/*
 * Stores an int under the "remove_ads.2016" key in the preferences file named after the package,
 * written in the background by apply.
 */
package app.io;

import android.app.Activity;
import android.content.SharedPreferences;

public final class AdFreePrefs {

    public static void setAdFree(Activity activity, int value) {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("remove_ads.2016", value);
        editor.apply();
    }
}
