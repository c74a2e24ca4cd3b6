/*
 * Draws nextInt2 from a Random kept per thread in its own store, so no two threads share an
 * instance.
 */
package app.random;

import java.util.Random;

import v0.i;

public final class ThreadLocalRandomSource extends RandomSource {
    public final PerThreadRandom store = new PerThreadRandom();

    @Override
    public final Random getRandom() {
        Object obj = this.store.get();
        i.d(obj, "implStorage.get()");
        return (Random) obj;
    }
}
