/*
 * Keeps one process-wide list of Conversion objects; instance() creates the holder on its first
 * call and returns that same holder afterwards.
 */
package grant.amr.to.mp3.cache;

import grant.amr.to.mp3.model.Conversion;

import java.util.ArrayList;

public class ConversionsList {
    public ArrayList<Conversion> conversion = new ArrayList<>();

    static ConversionsList obj;

    private ConversionsList() {
    }

    public static ConversionsList instance() {
        if (obj == null) {
            obj = new ConversionsList();
        }

        return obj;
    }
}
