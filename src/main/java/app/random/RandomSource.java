/*
 * nextInt2 draws from whichever Random the subclass returns from getRandom.
 */
package app.random;

import java.util.Random;

public abstract class RandomSource extends RandomNumbers {

    public abstract Random getRandom();

    @Override
    public final int nextInt2() {
        return getRandom().nextInt();
    }
}
