/*
 * Sorts document Uri strings by last-modified time, which FileInfoReader looks up again for both
 * sides on every comparison.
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

public final class DocumentDateComparator implements Comparator<String> {
    public final Context context;
    public final int order;

    public DocumentDateComparator(AmrActivity context, int order) {
        this.context = context;
        this.order = order;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final int compare(String o1, String o2) {
        // A null on either side counts as equal, and no lookup is made.
        if (o1 == null || o2 == null) {
            return 0;
        }

        FileEntry entry1 = FileInfoReader.readDateModified(context, Uri.parse(o1));
        FileEntry entry2 = FileInfoReader.readDateModified(context, Uri.parse(o2));

        // Order 1 puts the oldest first: for times 100 and 200 it returns -1, so the entry at 100
        // comes first; any other order puts the newest first.
        if (order == 1) {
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
