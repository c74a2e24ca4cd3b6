/*
 * Sorts FileEntry objects by their size field without touching storage, so the result depends only
 * on the sizes already stored in each entry.
 */
package app.io;

import model.FileEntry;

import java.util.Comparator;

/**
 * Order 1 puts the smallest first, anything else the largest first.
 */
public final class EntrySizeComparator implements Comparator<FileEntry> {
    public final int order;

    public EntrySizeComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(FileEntry entry1, FileEntry entry2) {
        if (order == 1) {
            return Long.valueOf(entry1.size).compareTo(Long.valueOf(entry2.size));
        } else {
            return Long.valueOf(entry2.size).compareTo(Long.valueOf(entry1.size));
        }
    }
}
