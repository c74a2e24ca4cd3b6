/*
 * Holds one shared int position, starting at -1, in a lazily created process-wide single instance.
 */
package grant.amr.to.mp3.cache;

public class ConversionPosition {
    public int position = -1;

    static ConversionPosition obj;

    private ConversionPosition() {
    }

    public static ConversionPosition instance() {
        if (obj == null) {
            obj = new ConversionPosition();
        }

        return obj;
    }
}
