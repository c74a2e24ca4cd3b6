/*
 * Holds one boolean flag, off by default. This class never fills its own static instance.
 */
package app.state;

public final class FlagState {

    public static FlagState instance;
    public boolean enabled = false;
}
