package app.util;

import java.util.regex.Pattern;

/**
 * Static helpers that split file names and paths (both '/' and '\\' count as separators), and the
 * patterns FileInfoReader uses to check the host part of a UNC path.
 */
public final class FileNameSanitizer {

    /**
     * Empty array handed to List.toArray.
     */
    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * A dotted IPv4 address with each of its four numbers in a group, e.g. "192.168.0.1". The
     * range of each number is checked by the caller.
     */
    public static final Pattern IPV4_PATTERN = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");

    /**
     * One label of a host name: a letter or digit, then letters, digits or '-'.
     */
    public static final Pattern LABEL_PATTERN = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9-]*$");

    /**
     * True for the path separators '/' and '\\'.
     */
    public static boolean isSafeChar(char c) {
        return c == '/' || c == '\\';
    }

    /**
     * Index of the last separator in path, or -1 when it has none. The folder part of a path ends
     * there, e.g. "Music/Records/" gives 13.
     */
    public static int findSegmentEnd(String path) {
        if (path == null) {
            return -1;
        }
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /**
     * Throws IllegalArgumentException when segment holds a NUL character, which no file system
     * accepts in a name.
     */
    public static void checkSegment(String segment) {
        if (segment != null && segment.indexOf(0) >= 0) {
            throw new IllegalArgumentException("Null character present in file/path name: " + segment.replace('\0', '?'));
        }
    }

    /**
     * Same check as checkSegment, for a whole file name; a null name passes.
     */
    public static void validate(String name) {
        checkSegment(name);
    }

    /**
     * Turns every '\\' into '/', so a folder key reads the same whichever separator its path used.
     */
    public static String normalizeKey(String key) {
        if (key == null) {
            return null;
        }
        return key.replace('\\', '/');
    }

    /**
     * The text after the last separator, e.g. "/a/b/c.amr" gives "c.amr"; null stays null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(findSegmentEnd(path) + 1);
    }

    /**
     * The extension of the name without its dot, e.g. "a.b.mp3" gives "mp3". Null when the last
     * path segment has no dot.
     */
    public static String getExtension(String name) {
        String fileName = getFileName(name);
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return fileName.substring(dot + 1);
    }

    /**
     * Like getExtension, but "" instead of null, so the result can be used straight away.
     */
    public static String sanitizeExtension(String name) {
        String extension = getExtension(name);
        return extension == null ? "" : extension;
    }

    /**
     * The bare name: no folder and no last extension, e.g. "/a/b/rec.1.amr" gives "rec.1". Null
     * stays null.
     */
    public static String sanitize(String path) {
        String fileName = getFileName(path);
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
