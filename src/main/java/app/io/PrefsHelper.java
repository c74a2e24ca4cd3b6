package app.io;

import android.content.Context;
import android.content.SharedPreferences;

import app.state.ActivityHolder;

/**
 * Reads and writes int and string values in the private preferences file named after the package
 * name.
 */
public final class PrefsHelper {

    public static int getIntPref(Context context, String key) {
        // A null context falls back to the activity in ActivityHolder, which must already be set
        // or the next call fails.
        if (context == null) {
            context = ActivityHolder.getInstance().activity;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return preferences.getInt(key, 0);
    }

    public static String getStringPref(Context context, String key) {
        if (context == null) {
            context = ActivityHolder.getInstance().activity;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as null.
        return preferences.getString(key, null);
    }

    public static void putIntPref(Context context, String key, int value) {
        if (context == null) {
            context = ActivityHolder.getInstance().activity;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply saves the edit in the background. A read right after this call already sees the
        // new value.
        editor.apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        if (context == null) {
            context = ActivityHolder.getInstance().activity;
        }
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
