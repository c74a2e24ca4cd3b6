package androidx.activity;

/**
 * String-building helpers the app's code calls.
 */
public final class c_2 {

    /**
     * The two strings joined.
     */
    public static String b(String a, String b) {
        return a + b;
    }

    /**
     * Appends a and b to builder and returns its text.
     */
    public static String c(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /**
     * A new builder that starts with text.
     */
    public static StringBuilder d(String text) {
        return new StringBuilder().append(text);
    }
}
