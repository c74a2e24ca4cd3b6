/*
 * Finds AMR recordings on the device, caches their list in preferences and groups it by folder for
 * the file list screen. FileScanTask drives the flow. On legacy API levels it walks external
 * storage with findMatchingFiles; otherwise it queries MediaStore and refills
 * FileListState.entries. Either way it sorts the results into its messages list. Its onPostExecute
 * publishes that list as FileListState.names, calls groupCacheByFolder or groupCacheByStorage to
 * build FileListState.index and paths, saves the list for loadCachedFiles, and updates the
 * RecyclerView. The read helpers each fetch one column for a single content URI and close their
 * cursor with closeQuietly.
 */
package app.filepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AmrListAdapter;
import app.util.FileNameSanitizer;
import app.fragment.FileListFragment;
import grant.amr.to.mp3.AmrActivity;
import grant.amr.to.mp3.R;
import app.io.ApiLevelCheck;
import app.io.EntryDateComparator;
import app.io.EntryNameComparator;
import app.io.EntrySizeComparator;
import app.io.ExternalStorageFinder;
import app.io.FileDateComparator;
import app.io.FileSizeComparator;
import app.io.FolderNameSorter;
import app.io.PrefsHelper;
import app.json.JsonBundle;
import model.FileEntry;
import app.share.FileActions;
import app.state.FileListState;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * Holds no state of its own; everything shared between the scan and the grouping passes through
 * the FileListState singleton.
 */
public final class FileInfoReader {

    /**
     * Groups the MediaStore rows in FileListState.entries by the folder part of each row's
     * relativePath. It stores a map from folder key to URI strings in FileListState.index and the
     * menu labels in paths. An empty entries list returns at once, so index and paths keep
     * whatever an earlier grouping stored.
     */
    public static void groupCacheByStorage(Context context) {

        if (!(FileListState.getInstance().entries.size() > 0)) {
            return;
        }

        ArrayList<FileEntry> filteredFiles = FileListState.getInstance().entries;

        HashMap<String, ArrayList<String>> folders = new HashMap<>();

        if (filteredFiles != null && filteredFiles.size() != 0) {
            for (int i = 0; i < filteredFiles.size(); i++) {

                if (!(i <= filteredFiles.size() - 1)) {
                    continue;
                }

                if (filteredFiles.get(i) == null) {
                    continue;
                }

                StringBuilder headerTemp = new StringBuilder();

                String relativePath = filteredFiles.get(i).relativePath;

                String folder;

                // A null relativePath skips the prefix work and gives a null folder, the same
                // result as an invalid prefix.
                if (relativePath != null) {
                    // Length of the path prefix (drive, home directory or UNC host); -1 when the path is invalid
                    int length = relativePath.length();
                    // The starting value 2 is what remains for a lone "~" and for a bare
                    // two-character drive such as "C:"; every other case overwrites it.
                    int prefixLength = 2;
                    if (length == 0) {
                        prefixLength = 0;
                    } else {
                        char first = relativePath.charAt(0);
                        // A leading colon marks the whole path as invalid, which later yields a
                        // null folder.
                        if (first == ':') {
                            prefixLength = -1;
                        } else if (length == 1) {
                            // For a single character, "~" keeps 2; any other character gives 1 if
                            // it passes isSafeChar, else 0.
                            if (first != '~') {
                                prefixLength = FileNameSanitizer.isSafeChar(first) ? 1 : 0;
                            }
                        } else if (first == '~') {
                            // The home prefix ends
                            // after whichever separator comes first, e.g. "~user/Music/a.amr" has
                            // its slash at 5, so prefixLength is 6.
                            int slash = relativePath.indexOf('/', 1);
                            int slash2 = relativePath.indexOf('\\', 1);
                            if (slash != -1 || slash2 != -1) {
                                // When only one kind of separator occurs, its index is copied into
                                // the other so that Math.min picks it rather than -1.
                                if (slash == -1) {
                                    slash = slash2;
                                }
                                if (slash2 == -1) {
                                    slash2 = slash;
                                }
                                length = Math.min(slash, slash2);
                            }
                            // With no separator after the "~", length is still the full path
                            // length, so prefixLength exceeds the path and the folder becomes "".
                            prefixLength = length + 1;
                        } else {
                            char second = relativePath.charAt(1);
                            if (second == ':') {
                                // A letter A to Z in either case before the colon gives 2, or 3
                                // when a third character exists and passes isSafeChar.
                                char drive = Character.toUpperCase(first);
                                if (drive >= 'A' && drive <= 'Z') {
                                    if (length != 2 && FileNameSanitizer.isSafeChar(relativePath.charAt(2))) {
                                        prefixLength = 3;
                                    }
                                } else if (drive == '/') {
                                    // "/:" takes only its first character as the prefix; any other
                                    // non-letter before the colon makes the path invalid.
                                    prefixLength = 1;
                                } else {
                                    prefixLength = -1;
                                }
                            } else if (!FileNameSanitizer.isSafeChar(first) || !FileNameSanitizer.isSafeChar(second)) {
                                // If either of the first two characters fails isSafeChar, the
                                // prefix is the first character alone when it passes, and empty
                                // otherwise.
                                prefixLength = FileNameSanitizer.isSafeChar(first) ? 1 : 0;
                            } else {
                                // UNC path: the host must be a valid IPv6 address or host name
                                int slash = relativePath.indexOf('/', 2);
                                int slash2 = relativePath.indexOf('\\', 2);
                                // The first separator found from index 2 on must exist and must
                                // not sit at index 2, so the host is never empty.
                                if ((slash != -1 || slash2 != -1) && slash != 2 && slash2 != 2) {
                                    if (slash == -1) {
                                        slash = slash2;
                                    }
                                    if (slash2 == -1) {
                                        slash2 = slash;
                                    }
                                    prefixLength = Math.min(slash, slash2) + 1;

                                    // For example, a separator at 6 gives prefixLength 7 and a
                                    // host made of characters 2 to 5.
                                    String host = relativePath.substring(2, prefixLength - 1);

                                    boolean compressed = host.contains("::");

                                    boolean isIpv6Host = false;

                                    // Screens out hosts with two "::" groups, and hosts that begin
                                    // or end with a single colon; a double colon is allowed at
                                    // either end.
                                    if ((!compressed || host.indexOf("::") == host.lastIndexOf("::"))
                                            && (!host.startsWith(":") || host.startsWith("::"))
                                            && (!host.endsWith(":") || host.endsWith("::"))) {
                                        String[] pieces = host.split(":");
                                        // String.split drops trailing empty strings, so a trailing
                                        // "::" gets its empty piece back. A leading "::" splits
                                        // into two empty pieces, and one is removed. For example,
                                        // "::1" becomes "" and "1", and "fe80::1" becomes "fe80",
                                        // "" and "1".
                                        if (compressed) {
                                            ArrayList<String> list = new ArrayList<>(Arrays.asList(pieces));
                                            if (host.endsWith("::")) {
                                                list.add("");
                                            } else if (host.startsWith("::") && !list.isEmpty()) {
                                                list.remove(0);
                                            }
                                            pieces = list.toArray(FileNameSanitizer.EMPTY_STRINGS);
                                        }
                                        // More than eight pieces cannot form an address, so
                                        // isIpv6Host stays false.
                                        if (pieces.length <= 8) {
                                            int count = 0;
                                            int emptyCount = 0;
                                            boolean everythingValid = true;
                                            for (int p = 0; p < pieces.length; p++) {
                                                String piece = pieces[p];
                                                // An empty piece stands for the "::" gap. emptyCount
                                                // is reset only by a valid piece, so two empty
                                                // pieces with no valid piece between them fail.
                                                if (piece.length() == 0) {
                                                    emptyCount++;
                                                    if (emptyCount > 1) {
                                                        everythingValid = false;
                                                        break;
                                                    }
                                                } else {
                                                    // Only the last piece may be dotted IPv4. It must
                                                    // match IPV4_PATTERN with four groups, each at most
                                                    // 255 and without a leading zero ("0" passes, "01"
                                                    // fails). It counts as two groups because the
                                                    // continue skips the count++ below.
                                                    if (p == pieces.length - 1 && piece.contains(".")) {

                                                        Matcher matcher = FileNameSanitizer.IPV4_PATTERN.matcher(piece);

                                                        boolean validIpv4 = matcher.matches() && matcher.groupCount() == 4;

                                                        for (int id = 1; validIpv4 && id <= 4; id++) {

                                                            String ipSegment = matcher.group(id);

                                                            if (Integer.parseInt(ipSegment) > 255
                                                                    || ipSegment.length() > 1 && ipSegment.startsWith("0")) {
                                                                validIpv4 = false;
                                                            }
                                                        }

                                                        if (!validIpv4) {
                                                            everythingValid = false;
                                                            break;
                                                        }
                                                        count += 2;
                                                        emptyCount = 0;
                                                        continue;
                                                    }
                                                    // Every other piece must be a hex group of one to
                                                    // four digits. A signed value such as "-1" parses,
                                                    // but the range test rejects it.
                                                    if (piece.length() > 4) {
                                                        everythingValid = false;
                                                        break;
                                                    }
                                                    try {
                                                        int value = Integer.parseInt(piece, 16);
                                                        if (value < 0 || value > 65535) {
                                                            everythingValid = false;
                                                            break;
                                                        }
                                                        emptyCount = 0;
                                                    } catch (NumberFormatException e) {
                                                        everythingValid = false;
                                                        break;
                                                    }
                                                }
                                                count++;
                                            }
                                            // The host passes when all pieces pass, the count is
                                            // at most 8, and either there are exactly 8 groups or
                                            // a "::" covers the missing ones. For example,
                                            // "fe80::1" has count 3 and passes because it is
                                            // compressed.
                                            isIpv6Host = everythingValid && count <= 8 && (count >= 8 || compressed);
                                        }
                                    }

                                    boolean isValidHost = isIpv6Host;

                                    if (!isIpv6Host) {
                                        // The limit -1 keeps empty labels, so only a final empty
                                        // label from a trailing dot is accepted. For example,
                                        // "srv." passes if "srv" matches LABEL_PATTERN, while
                                        // "a..b" fails at its middle label.
                                        String[] labels = host.split("\\.", -1);
                                        isValidHost = true;
                                        for (int l = 0; l < labels.length; l++) {
                                            if (labels[l].length() == 0) {
                                                isValidHost = l == labels.length - 1;
                                                break;
                                            }
                                            if (!FileNameSanitizer.LABEL_PATTERN.matcher(labels[l]).matches()) {
                                                isValidHost = false;
                                                break;
                                            }
                                        }
                                    }

                                    // A host that is neither a valid IPv6 address nor a valid host
                                    // name makes the whole prefix invalid, the same as a missing
                                    // separator.
                                    if (!isValidHost) {
                                        prefixLength = -1;
                                    }
                                } else {
                                    prefixLength = -1;
                                }
                            }
                        }
                    }

                    // The folder is the text between the prefix and the last separator. It is "" when
                    // nothing lies between them, and null when the prefix is invalid.
                    if (prefixLength >= 0) {
                        int segmentEnd = FilenameUtils.indexOfLastSeparator(relativePath);

                        // indexOfLastSeparator returns the last "/" or "\\". With prefixLength 0
                        // and "Music/Voice/", the last separator is at 11 and the folder is
                        // "Music/Voice". A path with no separator past the prefix yields "".
                        if (prefixLength < relativePath.length() && segmentEnd >= 0 && prefixLength < segmentEnd) {
                            folder = relativePath.substring(prefixLength, segmentEnd);

                            FileNameSanitizer.checkSegment(folder);
                        } else {
                            folder = "";
                        }
                    } else {
                        folder = null;
                    }
                } else {
                    folder = null;
                }
                // A null folder is appended as the text "null", so every entry with a null or
                // invalid relativePath shares the key "null".
                String header = headerTemp.append(folder).append("").toString();

                // Backslashes become forward slashes, so "a\b" and "a/b" fall under one key.
                header = FilenameUtils.separatorsToUnix(header);

                // Each key collects the URI strings of its entries in scan order; the "" + uri
                // concatenation turns a null uri into "null" instead of skipping the entry.
                if (!folders.containsKey(header)) {
                    ArrayList<String> folderFiles = new ArrayList<>();
                    folderFiles.add("" + filteredFiles.get(i).uri);
                    folders.put(header, folderFiles);
                } else {
                    ArrayList<String> folderFiles = folders.get(header);
                    folderFiles.add("" + filteredFiles.get(i).uri);
                    folders.put(header, folderFiles);
                }
            }
        }

        ArrayList<String> sortedCategories = new ArrayList<>();

        if (context != null) {
            // The localized all-files label sits at position 0, ahead of the sorted folder keys,
            // and is added only when a context is available.
            sortedCategories.add(context.getString(R.string.all_files));
        }

        sortedCategories.addAll(FolderNameSorter.sortedKeys(folders));

        // A list of one item, either the label alone or a single folder key when context is null,
        // is cleared, so paths ends up empty rather than offering a single choice.
        if (sortedCategories.size() == 1) {
            sortedCategories.clear();
        }

        // Both fields get new objects, so anything still holding the old map or list keeps seeing
        // the previous grouping.
        FileListState.getInstance().index = folders;
        FileListState.getInstance().paths = sortedCategories;
    }

    /**
     * Legacy counterpart of groupCacheByStorage. It groups the plain path strings in
     * FileListState.names by the name of each file's parent directory and writes the same index
     * and paths fields. Only the last component of the parent is used, so "/a/Voice/x.amr" and
     * "/b/Voice/y.amr" share the key "Voice". An empty names list returns at once.
     */
    public static void groupCacheByFolder(Context ctx) {

        if (!(FileListState.getInstance().names.size() > 0)) {
            return;
        }

        ArrayList<String> filteredFiles = FileListState.getInstance().names;

        HashMap<String, ArrayList<String>> folders = new HashMap<>();


        for (int i = 0; i < filteredFiles.size(); i++) {

            if (filteredFiles.get(i) == null) {
                continue;
            }

            String source = new File(filteredFiles.get(i) + "").getParentFile().getName();

            if (!folders.containsKey(source)) {
                ArrayList<String> folder = new ArrayList<>();
                folder.add(filteredFiles.get(i) + "");
                folders.put(source, folder);
            } else {
                ArrayList<String> folder = folders.get(source);
                folder.add(filteredFiles.get(i) + "");
                folders.put(source, folder);
            }

        }

        ArrayList<String> sortedCategories = new ArrayList<>();

        if (ctx != null) {
            sortedCategories.add(ctx.getString(R.string.all_files));
        }

        sortedCategories.addAll(FolderNameSorter.sortedKeys(folders));

        // The same single-item rule as in groupCacheByStorage leaves paths empty when there is
        // only one choice.
        if (sortedCategories.size() == 1) {
            sortedCategories.clear();
        }

        FileListState.getInstance().index = folders;
        FileListState.getInstance().paths = sortedCategories;

    }

    /**
     * Rebuilds the list saved by FileScanTask.onPostExecute. It reads the JSON under CACHE_FILES
     * and the count under CACHE_NUMBER_OF_FILES, then looks up keys "0" through count minus 1. An
     * entry is kept only if it still resolves: on legacy API levels as an existing file, otherwise
     * as a content URI for which the resolver returns a cursor. A missing JSON string gives an
     * empty list.
     */
    public static ArrayList loadCachedFiles(AmrActivity ctx) {
        ArrayList<String> cachedFiles = new ArrayList<String>();
        String items = PrefsHelper.getStringPref(ctx, "CACHE_FILES");

        int length = PrefsHelper.getIntPref(ctx, "CACHE_NUMBER_OF_FILES");
        if (items != null) {
            JsonBundle json = new JsonBundle(items);
            for (int i = 0; i < length; i++) {
                String path = json.get(String.valueOf(i)).asString();
                // Empty strings are skipped before any existence check.
                if (!path.isEmpty()) {
                    if (ApiLevelCheck.isLegacyApi()) {
                        File file = new File(path);

                        if (file.exists()) {
                            cachedFiles.add(path);
                        }
                    } else {
                        Uri uri = Uri.parse(path);

                        boolean uriExists = false;

                        if (uri != null) {
                            // A non-null cursor counts as proof that the URI still exists; no rows
                            // are read, and the cursor is closed right away.
                            Cursor cursor = ctx.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null, null);

                            if (cursor != null) {
                                closeQuietly(cursor);
                                uriExists = true;
                            } else {
                                closeQuietly(cursor);
                            }
                        }

                        if (uriExists) {
                            cachedFiles.add(path);
                        }
                    }
                }
            }
        }

        return cachedFiles;

    }

    /**
     * Breadth-first search from directory. dirList works as a queue (taken from the head, added at
     * the tail), so shallower folders are listed before deeper ones. It returns the absolute paths
     * of files whose lowercased name ends with "." plus an extArray entry; a start that is not a
     * directory gives an empty list.
     */
    public static ArrayList<String> findMatchingFiles(File directory, String[] extArray) {
        ArrayList<String> outputList = new ArrayList<>();

        if (!directory.isDirectory()) {
            return outputList;
        }

        LinkedList<File> dirList = new LinkedList<>();
        dirList.add(directory);

        while (!dirList.isEmpty()) {
            File dir = dirList.remove(0);

            // A folder that is missing, unreadable or not writable is skipped along with
            // everything beneath it; files below face the same read and write test.
            if (dir == null || !dir.exists() || !dir.isDirectory() || !dir.canRead() || !dir.canWrite()) {
                continue;
            }

            File[] files = dir.listFiles();

            for (File file : files) {
                if (file == null || !file.exists() || !file.canRead() || !file.canWrite()) {
                    continue;
                }

                if (file.isDirectory()) {
                    String name = file.getName();

                    // Skip folders that hold media or app data rather than recordings
                    String lowerName = name.toLowerCase(Locale.getDefault());

                    // Matching is by substring, so "Catalog" is dropped because it contains "log".
                    // "Android" is compared with its case intact, so a folder named "android" is
                    // still searched. A dot anywhere in the name, as in ".hidden", also excludes
                    // the folder.
                    if (lowerName.contains("image") || lowerName.contains("photo") || lowerName.contains("picture") || lowerName.contains("sticker") || lowerName.contains("gif") || lowerName.contains("wallpaper") || lowerName.contains("screenshot") || lowerName.contains("cartoon") || lowerName.contains("thumbnail") || lowerName.contains("artwork") || lowerName.contains("paint") || lowerName.contains("drawing") || lowerName.contains("sketch") || lowerName.contains("camera") || lowerName.contains("dcim") || lowerName.contains("theme") || lowerName.contains("jpg") || lowerName.contains("jpeg") || lowerName.contains("png") || lowerName.contains("heic") || lowerName.contains("bmp") || lowerName.contains("tiff") || lowerName.contains("heif") || lowerName.contains("webp") || lowerName.contains("video") || lowerName.contains("movie") || lowerName.contains("document") || lowerName.contains("database") || lowerName.contains("log") || lowerName.contains("contact") || lowerName.contains("apk") || name.toLowerCase(Locale.getDefault()).equals("app") || lowerName.contains("pdf") || lowerName.contains("csv") || lowerName.contains("json") || lowerName.contains("html") || lowerName.contains("xml") || lowerName.contains("vcf") || lowerName.contains("vcard") || lowerName.contains("xls") || lowerName.contains("backups") || lowerName.contains("trash") || lowerName.contains("cache") || name.equals("Android") || name.contains(".")) {
                        continue;
                    }

                    dirList.add(file);
                } else {
                    String fileName = file.getName();

                    if (fileName == null) {
                        continue;
                    }

                    boolean found = false;
                    for (int i = 0; i < extArray.length; i++) {
                        // Extensions must be given in lowercase and without the dot, since they
                        // are compared against the lowercased name. For example, "amr" matches
                        // "Call.AMR", while "AMR" would match nothing.
                        if (fileName.toLowerCase(Locale.getDefault()).endsWith("." + extArray[i])) {
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        outputList.add(file.getAbsolutePath());
                    }
                }
            }
        }

        return outputList;
    }

    /**
     * Returns a new FileEntry with only name filled, taken from the DISPLAY_NAME column for idUri.
     * The name stays "" when the query returns null or any exception is thrown, including when
     * getString fails on an empty cursor. The cursor is closed in finally either way.
     */
    public static FileEntry readDisplayName(Context ctx, Uri idUri) {

        FileEntry fileDataEntry = new FileEntry();
        fileDataEntry.name = "";

        Cursor cursor = null;

        try {
            ContentResolver resolver = ctx.getContentResolver();

            cursor = resolver.query(idUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                fileDataEntry.name = cursor.getString(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                closeQuietly(cursor);
            }
        }

        return fileDataEntry;
    }

    /**
     * Works like readDisplayName, but reads OpenableColumns.SIZE into size, which stays 0 on a
     * null cursor or any exception.
     */
    public static FileEntry readFileSize(Context ctx, Uri idUri) {
        FileEntry fileDataEntry = new FileEntry();
        fileDataEntry.size = 0L;

        Cursor cursor = null;

        try {
            ContentResolver resolver = ctx.getContentResolver();

            cursor = resolver.query(idUri, new String[]{OpenableColumns.SIZE}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                fileDataEntry.size = cursor.getLong(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                closeQuietly(cursor);
            }
        }

        return fileDataEntry;
    }

    public static FileEntry readDateModified(Context ctx, Uri idUri) {
        FileEntry fileDataEntry = new FileEntry();
        fileDataEntry.modified = 0L;

        Cursor cursor = null;

        try {

            ContentResolver resolver = ctx.getContentResolver();

            cursor = resolver.query(idUri, new String[]{MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                long modified = cursor.getLong(0);
                // MediaStore keeps DATE_MODIFIED in seconds, and it is scaled to milliseconds; for
                // example, 5 becomes 5000. On failure, modified stays 0.
                modified = modified * 1000L;

                fileDataEntry.modified = modified;

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                closeQuietly(cursor);
            }
        }

        return fileDataEntry;
    }

    /**
     * Background scan whose result lands in messages, exposed to the list screen through getItems,
     * getScrollPosition and getRecyclerView. AsyncTask runs onPreExecute on the main thread,
     * doInBackground on a worker, then onPostExecute on the main thread. messages is therefore
     * filled off the main thread and read only once the scan is done.
     */
    public static final class FileScanTask extends AsyncTask<String, Integer, String> implements app.list.ListScreen {

        public FileListFragment fileListFragment;
        /**
         * Filled by doInBackground; the same list is then assigned to FileListState.names and
         * passed to the adapter.
         */
        public ArrayList<String> messages = new ArrayList<String>();
        public RecyclerView recyclerView;
        public int progress;
        public ProgressBar progressBar;
        public TextView loadingText;
        public TextView emptyText;
        /**
         * Lowercase extensions without dots, matched against lowercased file or display names.
         */
        public String[] extArray;
        /**
         * sortBy is 1 for name, 2 for date and 3 for size; any other value leaves the found order.
         * A sortOrder of 0 means unsorted, except for the legacy name sort, which hands it to
         * FileActions.sortList.
         */
        public int sortBy;
        public int sortOrder;

        /**
         * The views passed here must be non-null, since onPreExecute and onPostExecute use them
         * without checks.
         */
        public FileScanTask(FileListFragment fileListFragment, RecyclerView recyclerView, ProgressBar progressBar,
                            TextView loadingText, TextView emptyText, String[] extArray,
                            int sortBy, int sortOrder) {

            this.fileListFragment = fileListFragment;
            this.recyclerView = recyclerView;
            this.progressBar = progressBar;
            this.loadingText = loadingText;
            this.emptyText = emptyText;
            this.extArray = extArray;
            this.sortBy = sortBy;
            this.sortOrder = sortOrder;

            this.progress = 0;
        }

        @Override
        public final List<String> getItems() {
            return messages;
        }

        /**
         * The list is scrolled back to progress, which stays 0, so a finished scan shows the top.
         */
        @Override
        public final int getScrollPosition() {
            return progress;
        }

        @Override
        public final RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * Takes one of two branches depending on the API level. The legacy branch walks the file
         * system and adds plain paths to messages. The other branch queries MediaStore, refills
         * FileListState.entries and adds content URI strings. The params are not read.
         */
        @Override
        public final String doInBackground(String... params) {

            if (ApiLevelCheck.isLegacyApi()) {

                // With no activity attached, nothing is scanned and messages stays empty.
                FragmentActivity ctx = fileListFragment.getActivity();

                String[] extArray = this.extArray;

                int sortBy = this.sortBy;

                int sortOrder = this.sortOrder;

                ArrayList<String> extSdCardList = new ArrayList<>();

                if (ctx == null) {
                    extSdCardList = new ArrayList<>();
                } else {

                    extSdCardList = new ArrayList<>();

                    // Primary external storage is searched first, then only the first storage
                    // returned by ExternalStorageFinder. Results are appended in that order before
                    // sorting.
                    File externalRootDir = Environment.getExternalStorageDirectory();

                    if (externalRootDir != null && externalRootDir.isDirectory()) {
                        ArrayList<String> fileList = findMatchingFiles(externalRootDir, extArray);
                        extSdCardList.addAll(fileList);
                    }

                    ArrayList<String> sdCardPaths = ExternalStorageFinder.findExternalStorages(ctx);

                    String strSdCard;

                    if (sdCardPaths.size() > 0) {
                        strSdCard = sdCardPaths.get(0);
                    } else {
                        strSdCard = null;
                    }

                    if (strSdCard != null) {
                        File extSdCardRootDir = new File(strSdCard);

                        if (extSdCardRootDir.isDirectory()) {
                            ArrayList<String> fileList = findMatchingFiles(extSdCardRootDir, extArray);
                            extSdCardList.addAll(fileList);
                        }
                    }

                    // Here sortBy 1 sorts by name through FileActions, 2 by date and 3 by size. A
                    // sortOrder of 0 keeps the found order.
                    if (sortBy == 1) {
                        extSdCardList = FileActions.sortList(extSdCardList, sortOrder);
                    } else if (sortBy == 2) {
                        if (sortOrder != 0) {
                            Collections.sort(extSdCardList, new FileDateComparator(sortOrder));
                        }
                    } else if (sortBy == 3) {
                        if (sortOrder != 0) {
                            Collections.sort(extSdCardList, new FileSizeComparator(sortOrder));
                        }
                    }
                }

                messages.addAll(extSdCardList);

            } else {
                // One MediaStore Files query selects rows whose MIME_TYPE equals the AMR type,
                // reading id, name, size, date and relative path.
                Context ctx = fileListFragment.getActivity();

                String[] extArray = this.extArray;

                int sortBy = this.sortBy;

                int sortOrder = this.sortOrder;

                ArrayList<FileEntry> fileList = new ArrayList<>();

                ArrayList<String> uriList = new ArrayList<>();

                Cursor cursor;

                Uri collection = MediaStore.Files.getContentUri(
                        "external");

                String[] projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.RELATIVE_PATH};

                String mimeType = MimeTypeMap.getSingleton().
                        getMimeTypeFromExtension(
                                "amr");

                // MimeTypeMap may have no mapping for "amr"; the literal type is then used so the
                // selection argument is never null.
                if (mimeType == null) {
                    mimeType = "audio/amr";
                }

                String selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?";

                String[] selectionArgs = new String[]{mimeType};

                // With no activity or no resolver, uriList stays empty and FileListState.entries
                // keeps its previous contents.
                if (ctx == null) {
                    uriList = new ArrayList<>();
                } else if (ctx.getContentResolver() == null) {
                    uriList = new ArrayList<>();
                } else {

                    cursor = ctx.getContentResolver().
                            query(collection, projection, selection,
                                    selectionArgs, null);

                    if (cursor != null) {
                        FileEntry fileDataEntry;
                        long id;
                        String displayName;
                        long size;
                        long dateTime;
                        String relativePath;
                        Uri contentUri;

                        while (cursor.moveToNext()) {
                            fileDataEntry = new FileEntry();

                            // Column indexes are looked up by name for each row; getColumnIndex
                            // returns -1 for a column the cursor lacks.
                            id = cursor.getLong(cursor.getColumnIndex(projection[0]));

                            // The item URI is the collection URI followed by "/" and the row id;
                            // for example, id 42 appends "/42".
                            contentUri = Uri.parse(collection.toString() + "/" + id);

                            displayName = cursor.getString(cursor.getColumnIndex(projection[1]));

                            size = cursor.getLong(cursor.getColumnIndex(projection[2]));

                            dateTime = cursor.getLong(cursor.getColumnIndex(projection[3]));

                            relativePath = cursor.getString(cursor.getColumnIndex(projection[4]));

                            fileDataEntry.uri = contentUri.toString();

                            fileDataEntry.name = displayName;

                            fileDataEntry.size = size;

                            // MediaStore stores the date in seconds; multiplying by 1000 gives the
                            // milliseconds that the date comparator and readDateModified also use.
                            fileDataEntry.modified = dateTime * 1000L;

                            fileDataEntry.relativePath = relativePath;

                            String filePath = displayName;

                            if (filePath != null) {
                                boolean found = false;
                                // Rows whose display name is null or lacks a listed extension are
                                // dropped, even though their MIME type already matched.
                                for (int i = 0; i < extArray.length; i++) {
                                    if (filePath.toLowerCase(Locale.getDefault()).endsWith("." + extArray[i])) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found) {
                                    fileList.add(fileDataEntry);
                                }
                            }
                        }

                        // The cursor is closed only after every row has been copied into FileEntry
                        // objects.
                        closeQuietly(cursor);
                    }

                    // Here 1 sorts by name, 2 by date and 3 by size, as in the sort dialog. A
                    // sortOrder of 0 keeps the query order.
                    if (sortBy == 1) {
                        if (sortOrder != 0) {
                            Collections.sort(fileList, new EntryNameComparator(sortOrder));
                        }
                    } else if (sortBy == 2) {
                        if (sortOrder != 0) {
                            Collections.sort(fileList, new EntryDateComparator(sortOrder));
                        }
                    } else if (sortBy == 3) {
                        if (sortOrder != 0) {
                            Collections.sort(fileList, new EntrySizeComparator(sortOrder));
                        }
                    }

                    // entries is replaced only on this branch. It must happen before onPostExecute
                    // calls groupCacheByStorage, which reads it.
                    FileListState.getInstance().entries.clear();
                    FileListState.getInstance().entries.addAll(fileList);

                    // messages receives the URI strings in sorted order, skipping null entries and
                    // null URIs.
                    for (FileEntry e : fileList) {
                        if (e != null && e.uri != null) {
                            uriList.add(e.uri);
                        }
                    }
                }

                messages.addAll(uriList);

            }

            // The String result carries nothing; onPostExecute works from messages instead.
            return null;
        }

        /**
         * Runs on the main thread after the scan. It hides the loading views, publishes messages,
         * groups it by folder and refreshes the adapters. It then saves the list as the cache read
         * by loadCachedFiles and shows the list in recyclerView.
         */
        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);

            if (messages.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }

            // names must be set before groupCacheByFolder runs, because that method reads it.
            FileListState.getInstance().names = messages;

            Context ctx = fileListFragment.getContext();

            // Exceptions from grouping are printed and swallowed, so the adapters, cache and list
            // are still updated.
            try {
                if (ApiLevelCheck.isLegacyApi()) {
                    groupCacheByFolder(ctx);
                } else {
                    groupCacheByStorage(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileListFragment.refreshAdapters();

            Context prefsContext = fileListFragment.getContext();

            // The count is stored next to the JSON, and loadCachedFiles loops exactly that many
            // keys.
            PrefsHelper.putIntPref(prefsContext, "CACHE_NUMBER_OF_FILES", messages.size());

            // The list alternates keys and values ("0", first item, "1", second item) for
            // JsonBundle.toJsonObject; two items give four strings.
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < messages.size(); i++) {
                list.add(String.valueOf(i));
                list.add(messages.get(i));
            }

            JSONObject object = JsonBundle.toJsonObject(list.toArray(new String[list.size()]));

            PrefsHelper.putStringPref(prefsContext, "CACHE_FILES", new JsonBundle(object.toString()).toString());

            if (fileListFragment != null) {

                // An existing adapter is reused and given the new list; otherwise a new
                // AmrListAdapter is attached.
                if (recyclerView.getAdapter() != null) {
                    ((AmrListAdapter) recyclerView.getAdapter()).setItems(messages);
                    ((AmrListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                } else {
                    recyclerView.setAdapter(new AmrListAdapter(fileListFragment, messages));
                }

                // Posting defers the scroll until after this callback returns and the adapter
                // change has been queued.
                recyclerView.post(new ScrollRunnable(this));
            }
        }

        /**
         * Runs on the main thread before doInBackground. It shows the loading views, hides the
         * empty text and makes sure messages starts empty.
         */
        @Override
        public final void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            this.messages.clear();

        }
    }

    /**
     * Closes a cursor and ignores null. Runtime exceptions from close propagate, and any other
     * exception is dropped.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
