/*
 * Compares path strings by the length of the file on disk. File.length() gives 0 for a missing
 * file, so missing files sort as empty.
 */
package app.io;

import java.io.File;
import java.util.Comparator;

public final class FileSizeComparator implements Comparator<String> {
    public final int order;

    public FileSizeComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(String filename1, String filename2) {
        if (order == 1) {
            // Order 1 puts the smallest first: lengths 5 and 9 give -1.
            if (new File(filename2).length() > new File(filename1).length()) {
                return -1;
            } else if (new File(filename2).length() < new File(filename1).length()) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return Long.valueOf(new File(filename2).length()).compareTo(Long.valueOf(new File(filename1).length()));
        }
    }
}
