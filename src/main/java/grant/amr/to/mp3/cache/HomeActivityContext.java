/*
 * Holds a shared HomeActivity reference that other code reads through instance(); it stays null
 * until something assigns it.
 */
package grant.amr.to.mp3.cache;

import grant.amr.to.mp3.HomeActivity;

public class HomeActivityContext {
    static HomeActivityContext obj;
    public HomeActivity activity;

    private HomeActivityContext() {
    }

    public static HomeActivityContext instance() {
        if (obj == null) {
            obj = new HomeActivityContext();
        }

        return obj;
    }
}
