/*
 * Sorts document Uri strings by display name, which FileInfoReader looks up for both sides on
 * every comparison.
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

public final class DocumentNameComparator implements Comparator<String> {
    public final Context context;
    public final int order;

    public DocumentNameComparator(AmrActivity context, int order) {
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

        FileEntry entry1 = FileInfoReader.readDisplayName(context, Uri.parse(o1));
        FileEntry entry2 = FileInfoReader.readDisplayName(context, Uri.parse(o2));

        // Prefixing "" turns a null name into the text "null". compareTo is case-sensitive, so "B"
        // sorts before "a". Order 1 is A to Z and any other order is Z to A.
        if (order == 1) {
            return ("" + entry1.name).compareTo("" + entry2.name);
        } else {
            return ("" + entry2.name).compareTo("" + entry1.name);
        }
    }
}
