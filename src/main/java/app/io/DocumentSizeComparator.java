/*
 * Each comparison parses both strings as Uris and fetches their sizes through FileInfoReader, so
 * sorting n documents makes about two lookups per comparison.
 */
package app.io;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.filepicker.FileInfoReader;

import model.FileEntry;

import grant.amr.to.mp3.AmrActivity;

import java.util.Comparator;

/**
 * Orders document Uri strings by size; order 1 puts the smallest first, anything else the largest
 * first.
 */
public final class DocumentSizeComparator implements Comparator<String> {
    public final Context context;
    public final int order;

    public DocumentSizeComparator(AmrActivity context, int order) {
        this.context = context;
        this.order = order;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final int compare(String o1, String o2) {
        // A null on either side counts as equal, and neither Uri is parsed.
        if (o1 == null || o2 == null) {
            return 0;
        }

        FileEntry entry1 = FileInfoReader.readFileSize(context, Uri.parse(o1));

        FileEntry entry2 = FileInfoReader.readFileSize(context, Uri.parse(o2));

        if (order == 1) {
            // Long.compareTo returns -1, 0 or 1. For sizes 10 and 20 it gives -1 under order 1, so
            // 10 comes first.
            return Long.valueOf(entry1.size).compareTo(Long.valueOf(entry2.size));
        } else {
            return Long.valueOf(entry2.size).compareTo(Long.valueOf(entry1.size));
        }
    }
}
