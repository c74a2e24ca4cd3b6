/*
 * Orders FileEntry objects by name using case-sensitive String.compareTo. Order 1 is ascending and
 * any other order descending.
 */
package app.io;

import model.FileEntry;

import java.util.Comparator;

public final class EntryNameComparator implements Comparator<FileEntry> {
    public final int order;

    public EntryNameComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(FileEntry entry1, FileEntry entry2) {
        if (order == 1) {
            // Prefixing "" makes a null name compare as the text "null".
            return ("" + entry1.name).compareTo("" + entry2.name);
        } else {
            return ("" + entry2.name).compareTo("" + entry1.name);
        }
    }
}
