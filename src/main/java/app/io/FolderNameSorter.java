/*
 * Returns the keys of the folder index, sorted alphabetically without regard to case.
 */
package app.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FolderNameSorter {
    public static ArrayList<String> sortedKeys(HashMap<String, ArrayList<String>> index) {
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String>> entry : index.entrySet()) {
            keys.add(entry.getKey());
        }
        Collections.sort(keys, (o1, o2) -> {
            if (o1 != null && o2 != null) {
                // Each key is lowercased in the default locale and trimmed, so " Music" and
                // "music" compare equal.
                return String.valueOf(o1).toLowerCase(Locale.getDefault()).trim()
                        .compareTo(String.valueOf(o2).toLowerCase(Locale.getDefault()).trim());
            }
            // When either key is null the comparison returns 1.
            return 1;
        });
        return keys;
    }
}
