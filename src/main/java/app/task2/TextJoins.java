package app.task2;

import android.util.Log;

/**
 * Closing pieces of built texts ({@code builder + value + tail}) and call-trace logging.
 */
public final class TextJoins {

    private static final String TAG = "TextJoins";

    private TextJoins() {
    }

    /** Appends {@code value} and {@code tail} to {@code builder} and returns the text. */
    public static String concat(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String concat(StringBuilder builder, Object value, char tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return concat(builder, value, tail);
    }

    public static String appendAndBuild(StringBuilder builder, Object value, char tail) {
        return concat(builder, value, tail);
    }

    public static String appendTail(StringBuilder builder, Object value, String tail) {
        return concat(builder, value, tail);
    }

    public static String appendClosing(StringBuilder builder, Object value, String tail) {
        return concat(builder, value, tail);
    }

    public static String appendClosing(StringBuilder builder, Object value, char tail) {
        return concat(builder, value, tail);
    }

    public static String buildString(StringBuilder builder, Object value, String tail) {
        return concat(builder, value, tail);
    }

    /** {@code first + value + last}, e.g. a text in quotes. */
    public static String wrap(String first, Object value, String last) {
        return first + value + last;
    }

    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /** Logs {@code prefix + value + suffix}. */
    public static void log(String prefix, Object value, String suffix) {
        Log.d(TAG, prefix + value + suffix);
    }

    public static void logJoined(String prefix, Object value, String suffix) {
        log(prefix, value, suffix);
    }
}
