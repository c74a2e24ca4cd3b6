/*
 * A ContentProvider under the external-storage documents authority that serves the folder in root.
 * Document ids are "primary:" plus a slash path relative to root. fileOf and idOf convert between
 * ids and files, and docUri builds document URIs that keep a tree prefix when there is one.
 * docIdOf reads the id back out of either URI form. query, call, openFile, getType and delete each
 * turn the URI into a file this way and act on the real file system; insert and update change
 * nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Host stand-in for the Android system's external-storage documents provider, which Robolectric
 * lacks: the tree "primary:" is one real folder, and document ids are "primary:" plus a path in
 * it. It answers the queries and calls that DocumentFile and DocumentsContract make.
 */
public class DocumentsStandIn extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Set by Host.documentsFolder before the provider is used.
     */
    public static File root;

    public static Uri treeUri() {
        return Uri.parse("content://" + AUTHORITY + "/tree/primary%3A");
    }

    public static File fileOf(String docId) {
        // Everything after the first colon is the relative path, so "primary:" maps to root and
        // "primary:Music/a.amr" maps to root/Music/a.amr.
        String rel = docId.substring(docId.indexOf(':') + 1);
        return rel.isEmpty() ? root : new File(root, rel);
    }

    static String idOf(File f) {
        // relativize gives a slash path, and the trailing slash of a folder URI is removed, so
        // root's id is "primary:" and a subfolder Out's id is "primary:Out".
        return "primary:" + root.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
    }

    static Uri docUri(Uri base, File f) {
        List<String> seg = base.getPathSegments();
        Uri.Builder b = new Uri.Builder().scheme("content").authority(AUTHORITY);
        // For a tree base the result keeps /tree/<treeId> before /document/<id>, so documents
        // found under a tree stay tree URIs.
        if (seg.get(0).equals("tree")) b.appendPath("tree").appendPath(seg.get(1));
        return b.appendPath("document").appendPath(idOf(f)).build();
    }

    static String docIdOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        int i = seg.indexOf("document");
        // In .../document/<id> the id follows "document"; otherwise it is the second segment, as
        // in /tree/<id>.
        return i >= 0 ? seg.get(i + 1) : seg.get(1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With no projection, the standard document columns are returned.
        if (projection == null) projection = new String[]{"document_id", "_display_name", "mime_type", "_size", "last_modified", "flags"};
        MatrixCursor cursor = new MatrixCursor(projection);
        File f = fileOf(docIdOf(uri));
        // A URI ending in "children" lists the folder's entries; any other URI gives the one file,
        // or no rows if it is missing. The null check covers listFiles returning null.
        File[] rows = uri.getLastPathSegment().equals("children") ? f.listFiles() : (f.exists() ? new File[]{f} : new File[0]);
        if (rows != null)
            for (File r : rows) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++)
                    row[c] = projection[c].equals("document_id") ? idOf(r) : MediaStoreStandIn.column(projection[c], 0, r, "");
                cursor.addRow(row);
            }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The target URI arrives in the extras under "uri": the parent folder for a create, and
        // the document itself for a delete or rename.
        Uri uri = extras.getParcelable("uri");
        File f = fileOf(docIdOf(uri));
        Bundle out = new Bundle();
        try {
            if (method.equals("android:createDocument")) {
                String name = extras.getString("_display_name");
                File created = new File(f, name);
                // On a name clash " (n)" goes before the extension: with Out.mp3 and Out (1).mp3
                // present, the new file is Out (2).mp3. A name with no dot, or with a dot only at
                // the start, gets the suffix at its end.
                for (int n = 1; created.exists(); n++) {
                    int dot = name.lastIndexOf('.');
                    created = new File(f, dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot) : name + " (" + n + ")");
                }
                // The directory MIME type makes a folder; anything else makes an empty file.
                if ("vnd.android.document/directory".equals(extras.getString("mime_type"))) created.mkdirs();
                else created.createNewFile();
                // The new document's URI is returned, keeping the tree prefix of the parent URI.
                out.putParcelable("uri", docUri(uri, created));
            } else if (method.equals("android:deleteDocument")) {
                f.delete();
            } else if (method.equals("android:renameDocument")) {
                // The new name stays in the same folder, and the returned URI is built from that
                // new name.
                File renamed = new File(f.getParentFile(), extras.getString("_display_name"));
                f.renameTo(renamed);
                out.putParcelable("uri", docUri(uri, renamed));
            }
        } catch (IOException e) {
            // call cannot throw checked exceptions, so I/O failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens the real file with the mode string parsed into flags, such as "r" or "rw".
        return ParcelFileDescriptor.open(fileOf(docIdOf(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        File f = fileOf(docIdOf(uri));
        // The type comes from the same column lookup that query uses for mime_type.
        return (String) MediaStoreStandIn.column("mime_type", 0, f, "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports 1 if the file was deleted and 0 if not.
        return fileOf(docIdOf(uri)).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
