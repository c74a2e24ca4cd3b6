/*
 * Static helpers that switch a view's nested scrolling on or off and turn on clipping to its
 * outline.
 */
package app.view;

import android.view.View;

public final class ViewHelper {

    public static void disableNestedScrolling(View view) {
        view.setNestedScrollingEnabled(false);
    }

    public static void enableNestedScrolling(View view) {
        view.setNestedScrollingEnabled(true);
    }

    public static void enableClipToOutline(View view) {
        view.setClipToOutline(true);
    }
}
