package app.util;

import java.util.regex.Pattern;

/**
 * The path checks FileInfoReader and SplitActivity make beside FilenameUtils: the separator test
 * (both '/' and '\\' count), the NUL-character check, and the patterns for the host part of a UNC
 * path.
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
        // Only these two characters return true; every other character, ':' included, returns
        // false.
        return c == '/' || c == '\\';
    }

    /**
     * Throws IllegalArgumentException when segment holds a NUL character, which no file system
     * accepts in a name.
     */
    public static void checkSegment(String segment) {
        // indexOf(0) looks for the character with code 0. A null segment passes without a check.
        if (segment != null && segment.indexOf(0) >= 0) {
            // Each NUL is shown as '?', so the message itself never contains a NUL.
            throw new IllegalArgumentException("Null character present in file/path name: " + segment.replace('\0', '?'));
        }
    }

    /**
     * Same check as checkSegment, for a whole file name; a null name passes.
     */
    public static void validate(String name) {
        // Delegates to checkSegment, so both throw on the same names.
        checkSegment(name);
    }
}
