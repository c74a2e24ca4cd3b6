/*
 * Holds the current AmrActivity in one shared instance. PrefsHelper uses it when it is given no
 * context.
 */
package app.state;

import grant.amr.to.mp3.AmrActivity;

public final class ActivityHolder {
    public static ActivityHolder instance;
    public AmrActivity activity;

    /**
     * The instance is created the first time it is asked for.
     */
    public static ActivityHolder getInstance() {
        if (instance == null) {
            instance = new ActivityHolder();
        }
        return instance;
    }
}
