package app.io;

import java.io.File;
import java.util.Comparator;

/**
 * Compares path strings by file modification time; order 1 puts the oldest first. A missing file
 * reads as 0.
 */
public final class FileDateComparator implements Comparator<String> {
    public final int order;

    public FileDateComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(String filename1, String filename2) {
        if (order == 1) {
            return Long.valueOf(new File(filename1).lastModified()).compareTo(Long.valueOf(new File(filename2).lastModified()));
        } else {
            return Long.valueOf(new File(filename2).lastModified()).compareTo(Long.valueOf(new File(filename1).lastModified()));
        }
    }
}
