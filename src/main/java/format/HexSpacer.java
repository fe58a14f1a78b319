package format;

/**
 * Splits a hex string into its bytes for display, e.g. "A1B2C3" with ' ' gives "A1 B2 C3".
 */
public final class HexSpacer {

    private HexSpacer() {
    }

    public static String withSeparator(String hex, char separator) {
        if (hex == null) return "";
        StringBuilder sb = new StringBuilder(hex.length() + hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) sb.append(separator);
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }
}
