package app.helpers;

import android.util.Log;

import java.util.List;

/**
 * Call-trace logging, a builder started from a text, and list access from the end.
 */
public final class CommonHelpers {

    private static final String TAG = "CommonHelpers";

    private CommonHelpers() {
    }

    /** Logs {@code prefix + value + suffix}. */
    public static void logJoined(String prefix, Object value, String suffix) {
        Log.d(TAG, prefix + value + suffix);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** The element {@code fromEnd} places from the end of {@code list}: 1 is the last one. */
    public static <T> T elementFromEnd(int fromEnd, List<T> list) {
        return list.get(list.size() - fromEnd);
    }
}
