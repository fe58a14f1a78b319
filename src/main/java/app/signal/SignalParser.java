package app.signal;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.icon.ImageResolver;

/**
 * Helpers of the games' signal strings. A signal is an LED colour and the symbol the pod shows,
 * written "RRGGBB-SYM" (RoxsUtils.PATTERN; the "#" and the symbol are optional), e.g. "FF0000-7".
 */
public final class SignalParser {

    private static final Gson GSON = new Gson();

    private SignalParser() {
    }

    /** The colour part of a signal, e.g. "FF0000" for "#FF0000-7". */
    public static String getColorCode(String signal) {
        String s = signal.startsWith("#") ? signal.substring(1) : signal;
        int dash = s.indexOf('-');
        return dash < 0 ? s : s.substring(0, dash);
    }

    /** The symbol part of a signal, e.g. "7" for "FF0000-7"; "" for a colour alone. */
    public static String getDisplayText(String signal) {
        int dash = signal.indexOf('-');
        return dash < 0 ? "" : signal.substring(dash + 1);
    }

    /** One row per digit 0 to 9, holding that digit in each colour. */
    public static List<List<String>> buildNumberGroups(List<String> colors) {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i <= 9; i++) digits.add(String.valueOf(i));
        return buildGroups(colors, digits);
    }

    /** One row per capital letter, holding that letter in each colour. */
    public static List<List<String>> buildLetterGroups(List<String> colors) {
        return buildGroups(colors, lettersOfCase(true));
    }

    /** One row per small letter, holding that letter in each colour. */
    public static List<List<String>> buildLowerLetterGroups(List<String> colors) {
        return buildGroups(colors, lettersOfCase(false));
    }

    /** One row per glyph (arrows and heart, then currencies), holding it in each colour. */
    public static List<List<String>> buildSymbolGroups(List<String> colors) {
        List<String> glyphs = new ArrayList<>();
        for (String s : ImageResolver.symbols) glyphs.add(s);
        for (String s : ImageResolver.extraSymbols) glyphs.add(s);
        return buildGroups(colors, glyphs);
    }

    /** A deep copy of a list through its JSON form; type is the list's full generic type. */
    public static Object copyList(List<?> list, Type type) {
        return GSON.fromJson(GSON.toJson(list), type);
    }

    private static List<String> lettersOfCase(boolean upper) {
        List<String> letters = new ArrayList<>();
        for (String s : ImageResolver.letters) {
            if (Character.isUpperCase(s.charAt(0)) == upper) letters.add(s);
        }
        return letters;
    }

    private static List<List<String>> buildGroups(List<String> colors, List<String> symbols) {
        List<List<String>> groups = new ArrayList<>();
        for (String symbol : symbols) {
            List<String> row = new ArrayList<>();
            for (String color : colors) row.add(color + "-" + symbol);
            groups.add(row);
        }
        return groups;
    }
}
