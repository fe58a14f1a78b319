package app.validation;

/**
 * Number parsing of the text values that presets, firmware versions and fields hold. The int forms
 * take the fallback first and return it for text that is no whole number.
 */
public final class CompetitionValidator {

    private CompetitionValidator() {
    }

    public static int parseOrDefault(int fallback, String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static int parseIntOrDefault(int fallback, String text) {
        return parseOrDefault(fallback, text);
    }

    public static int parseIntOr(int fallback, String text) {
        return parseOrDefault(fallback, text);
    }

    public static int toInt(int fallback, String text) {
        return parseOrDefault(fallback, text);
    }

    public static int toIntOrDefault(int fallback, String text) {
        return parseOrDefault(fallback, text);
    }

    public static int getVersionCode(int fallback, String text) {
        return parseOrDefault(fallback, text);
    }

    public static double parseNumber(String text) {
        return Double.parseDouble(text);
    }
}
