/*
 * Declares one method that formats a long value using a radix, prefix and font.
 */
package app.text;

public interface KeyedFormatter {

    String format(long value, int radix, String prefix, String font);
}
