/*
 * Reports true when the device runs below Android 10 (Q).
 */
package app.io;

import android.os.Build;

public final class ApiLevelCheck {
    public static boolean isLegacyApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
