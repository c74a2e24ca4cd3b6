/*
 * Holds one shared integer count, starting at 0. The holder is created on first access.
 */
package app.state;

public final class CounterState {
    public static CounterState instance;
    public int count = 0;

    public static CounterState getInstance() {
        if (instance == null) {
            instance = new CounterState();
        }
        return instance;
    }
}
