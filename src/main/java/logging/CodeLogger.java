/*
 * Each log method reduces to log, which writes prefix, number and suffix as one debug line under
 * TAG. The text helpers reduce to concat or concat3, which use Java string concatenation, so a
 * null argument shows as "null".
 */
package logging;

import android.util.Log;

import java.util.Map;

/**
 * Small text joins used across the app: call-trace log lines and padded numbers.
 */
public final class CodeLogger {

    private static final String TAG = "CodeLogger";

    private CodeLogger() {
    }

    /** Logs {@code prefix + value + suffix}. */
    public static void log(long value, String prefix, String suffix) {
        Log.d(TAG, prefix + value + suffix);
    }

    public static void logCode(long value, String prefix, String suffix) {
        log(value, prefix, suffix);
    }

    public static void logValue(long value, String prefix, String suffix) {
        log(value, prefix, suffix);
    }

    public static void logCount(long value, String prefix, String suffix) {
        log(value, prefix, suffix);
    }

    /** {@code prefix + value}, e.g. a leading zero before a one-digit number. */
    public static String prefixLong(long value, String prefix) {
        // prefixLong(7, "0") gives "07".
        return prefix + value;
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String concat2(String first, Object second) {
        return concat(first, second);
    }

    public static String buildMessage(String first, Object second) {
        return concat(first, second);
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String join(String first, String separator, String second) {
        return concat3(first, separator, second);
    }

    public static String joinText(String first, String separator, String second) {
        return concat3(first, separator, second);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void putPair(int firstValue, Map map, String firstKey, int secondValue, String secondKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
    }
}
