package app.task2;

/**
 * Text joins used for preference keys, padded numbers and log lines.
 */
public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    /** {@code prefix + value}, e.g. a leading zero before a one-digit number. */
    public static String prefixInt(int value, String prefix) {
        return prefix + value;
    }

    /** {@code prefix + value}, e.g. "TrialsRound_" + 3. */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    /** A builder holding {@code first + value + last}, for the caller to go on appending. */
    public static StringBuilder join(String first, Object value, String last) {
        return new StringBuilder(first).append(value).append(last);
    }

    public static StringBuilder of(String first, Object value, String last) {
        return join(first, value, last);
    }

    /** {@code value + separator + unit}, e.g. a goal as "30 taps". */
    public static String appendUnit(Object value, String separator, String unit) {
        return value + separator + unit;
    }
}
