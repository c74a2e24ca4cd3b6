package app.convert;

/**
 * The code-to-name pairs of the app's stored enums: each name read back gives the number it was
 * written from. An unknown number gives "null", an unknown or
 * null name gives 0.
 */
public final class EnumNames {

    /**
     * The index is the code. Slots 0 and 6 have no name, so code 6 gives "null" and formatCode
     * never returns 6. For example formatCode("FLAC") is 12.
     */
    private static final String[] FORMATS = {null, "MP3", "WAV", "M4A", "M4B", "M4R", null, "AMR_NB", "AMR_WB",
            "AIFF", "AAC", "AC3", "FLAC", "OGG", "OPUS", "WMA", "WV", "MP2", "3GP", "OGA"};

    private static final String[] QUALITIES = {null, "SAME", "HIGH", "AVERAGE", "LOW", "CUSTOM"};

    private static final String[] REQUEST_TYPES = {null, "CONVERT", "JOIN", "CUT"};

    private static final String[] STATUSES = {null, "WORKING", "FAILED", "CANCELLED", "COMPLETED", "REFRESH", "DONE"};

    private static final String[] MEDIA_TYPES = {null, "AUDIO", "VIDEO"};

    /**
     * Output format name; its lower case is the output extension (7, 8 and 18 are replaced by the
     * callers).
     */
    public static String formatName(int format) {
        return name(FORMATS, format);
    }

    public static int formatCode(String format) {
        return code(FORMATS, format);
    }

    /**
     * Quality mode: 1 same as the input, 2 high, 3 average, 4 low, 5 custom.
     */
    public static String qualityName(int quality) {
        return name(QUALITIES, quality);
    }

    public static int qualityCode(String quality) {
        return code(QUALITIES, quality);
    }

    /**
     * Request type: 1 convert, 2 join, 3 cut.
     */
    public static String requestTypeName(int type) {
        return name(REQUEST_TYPES, type);
    }

    public static int requestTypeCode(String type) {
        return code(REQUEST_TYPES, type);
    }

    /**
     * Request status broadcast to the outputs tab: 1 working, 2 failed, 3 cancelled, 4
     * completed, 5 refresh, 6 done.
     */
    public static String statusName(int status) {
        return name(STATUSES, status);
    }

    public static int statusCode(String status) {
        return code(STATUSES, status);
    }

    /**
     * Media type given to the player: 1 audio, 2 video.
     */
    public static String mediaTypeName(int type) {
        return name(MEDIA_TYPES, type);
    }

    public static int mediaTypeCode(String type) {
        return code(MEDIA_TYPES, type);
    }

    /**
     * Zero, negative, out-of-range codes and null slots all give the four-letter string "null",
     * not a null reference.
     */
    private static String name(String[] names, int code) {
        if (code > 0 && code < names.length && names[code] != null) {
            return names[code];
        }
        return "null";
    }

    /**
     * Matching is case-sensitive and starts at index 1, so "mp3" gives 0 and the null slots never
     * match.
     */
    private static int code(String[] names, String name) {
        if (name != null) {
            for (int i = 1; i < names.length; i++) {
                if (name.equals(names[i])) {
                    return i;
                }
            }
        }
        return 0;
    }
}
