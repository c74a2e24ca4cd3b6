/*
 * Abstract int source with a shared provider built once when the class loads. SerializedRandom
 * ignores its constructor argument and forwards nextInt2 to that provider.
 */
package app.random;

import java.io.Serializable;

public abstract class RandomNumbers {
    public static final SerializedRandom DEFAULT = new SerializedRandom(0);
    public static final RandomNumbers provider = q0.b.a.b();

    public abstract int nextInt2();

    public static final class SerializedRandom extends RandomNumbers implements Serializable {
       public SerializedRandom(int n) {

       }

        @Override
        public final int nextInt2() {
            return RandomNumbers.provider.nextInt2();
        }


    }
}
