/*
 * Serves the regular files of the static folder as rows of a content provider, each numbered by
 * its 1-based position in the name-sorted list that files() rebuilds on every call. uriOf, fileOf
 * and the provider methods all resolve ids through that list, so ids shift when files are added or
 * removed. query fills a MatrixCursor through column, and openFile, getType and delete act on the
 * one file a Uri names.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the Android system's media provider (authority "media"), which Robolectric
 * lacks: it serves the files of one real folder as content://media/external/file/N rows, with the
 * columns the app and DocumentFile ask for.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Must be set before use; while it is null every lookup sees no files.
     */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    public static List<File> files() {
        List<File> out = new ArrayList<>();
        File[] all = folder == null ? null : folder.listFiles();
        if (all != null)
            for (File f : all)
                if (f.isFile()) out.add(f);
        // Sorting by name keeps the numbering the same between calls, since listFiles gives no
        // fixed order.
        out.sort((a, b) -> a.getName().compareTo(b.getName()));
        return out;
    }

    public static Uri uriOf(File file) {
        return Uri.parse("content://media/external/file/" + (files().indexOf(file) + 1));
    }

    static String mimeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".amr")) return "audio/amr";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    static Object column(String column, long id, File f, String relativePath) {
        switch (column) {
            case "_id": return id;
            case "document_id": return String.valueOf(id);
            case "_display_name": case "title": return f.getName();
            case "_size": return f.length();
            // This column is in seconds, while last_modified keeps milliseconds.
            case "date_modified": return f.lastModified() / 1000;
            case "last_modified": return f.lastModified();
            case "relative_path": return relativePath;
            case "mime_type": return f.isDirectory() ? "vnd.android.document/directory" : mimeOf(f.getName());
            case "_data": return f.getAbsolutePath();
            case "flags": return 0x1 | 0x2 | 0x4 | 0x40;
            default: return null;
        }
    }

    private File fileOf(Uri uri) {
        try {
            // A non-numeric or missing last segment, as in the collection Uri itself, throws
            // NumberFormatException and so yields null.
            int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
            List<File> all = files();
            return index >= 0 && index < all.size() ? all.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (projection == null) projection = new String[]{"_id", "_display_name", "_size", "date_modified", "relative_path", "mime_type"};
        MatrixCursor cursor = new MatrixCursor(projection);
        File single = fileOf(uri);
        List<File> all = files();
        for (int i = 0; i < all.size(); i++) {
            File f = all.get(i);
            // A Uri naming one file returns only that row; otherwise one selection argument
            // filters by MIME type, and the selection text is not read.
            if (single != null && !single.equals(f)) continue;
            if (single == null && args != null && args.length == 1 && !args[0].equals(mimeOf(f.getName()))) continue;
            Object[] row = new Object[projection.length];
            // The id i + 1 matches the numbering of uriOf and fileOf.
            for (int c = 0; c < projection.length; c++) row[c] = column(projection[c], i + 1, f, "Music/");
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = fileOf(uri);
        if (f == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        File f = fileOf(uri);
        return f == null ? null : mimeOf(f.getName());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File f = fileOf(uri);
        // Returns 1 only when the file was really removed; after that, later files move down one
        // id.
        return f != null && f.delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
