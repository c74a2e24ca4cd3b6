/*
 * Orders FileEntry objects by their stored modified time, with no lookups. Order 1 is oldest first
 * and any other order is newest first.
 */
package app.io;

import model.FileEntry;

import java.util.Comparator;

public final class EntryDateComparator implements Comparator<FileEntry> {
    public final int order;

    public EntryDateComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(FileEntry entry1, FileEntry entry2) {
        if (order == 1) {
            // For modified 100 and 200 this returns -1, so the older entry sorts first.
            if (entry2.modified > entry1.modified) {
                return -1;
            } else if (entry2.modified < entry1.modified) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return Long.valueOf(entry2.modified).compareTo(Long.valueOf(entry1.modified));
        }
    }
}
