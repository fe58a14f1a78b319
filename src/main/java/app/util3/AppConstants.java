package app.util3;

import android.text.Html;
import android.text.Spanned;

/**
 * Padding and packet-text helpers of the BLE protocol, plus the two int constants that the
 * callers read (each starts at 0; no caller sets them).
 */
public final class AppConstants {
    public static int mode;
    public static int MODE;

    private AppConstants() {
    }

    /**
     * Left-pads text with '0' to width characters; longer text is returned as it is. Used for hex
     * fields of fixed width, e.g. padStart(2, "a") gives "0a" and padStart(8, "") gives "00000000".
     */
    public static String padStart(int width, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    public static String padLeft(int width, String text) {
        return padStart(width, text);
    }

    public static String padHex(int width, String text) {
        return padStart(width, text);
    }

    public static String formatHex(int width, String text) {
        return padStart(width, text);
    }

    public static String toHexString(int width, String text) {
        return padStart(width, text);
    }

    /**
     * The body of a sub-net packet in the form the pods read it: every sub-net frame is one 20-byte
     * write, an 18-byte body followed by the two bytes of channel data (target index and packet
     * kind), the same layout as the pods' own 20-byte event frames (index at byte 18). So the body's
     * hex text is filled up with zeros to 36 digits. ScenePacket's body is exactly 18 bytes, and the
     * LED with sound frame (kind 80) copies the 4 sound bytes to bytes 13 to 16 of a 13-byte LED
     * body, which needs the filled space.
     */
    public static String encodeForPacket(String body) {
        return body.length() >= 36 ? body : body + "000000000000000000000000000000000000".substring(body.length());
    }

    /** Message text from resources, which may hold simple HTML markup. */
    public static Spanned format(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned formatText(String text) {
        return format(text);
    }
}
