/*
 * Turns a single float into display text.
 */
package format;

public interface FloatFormatter {
    String formatFloat(float val);
}
