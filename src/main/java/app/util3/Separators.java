/*
 * Holds the platform line separator, read once from system properties.
 */
package app.util3;

public final class Separators {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
