/*
 * Formats millisecond durations; isPresent reports whether a value exists.
 */
package app.format;

public interface DurationFormatter {

    boolean isPresent();
    String format(long durationMillis);

}
