/*
 * Converts single characters to four-hex-digit code strings and symbol names back to their
 * characters, using maps built once in a lazily created shared instance. getInstance makes that
 * instance under a class lock, and callers then read charCodes through getCode and names through
 * symbolNames. Only letters, digits and a fixed set of punctuation and currency signs have codes;
 * any other character has none.
 */
package app.icon;

import java.util.HashMap;

public final class SymbolCodes {
    /**
     * Keys are one-character strings and each value is four hex digits ending in "00"; for ASCII
     * characters the first two digits are the character's code, e.g. "A" is 0x41, giving "4100".
     */
    public final HashMap<String, String> charCodes = new HashMap<>();
    /**
     * Maps lowercase names such as "rightarrow" or "dollar" to their character, with one entry for
     * each of the 27 non-alphanumeric symbols in charCodes.
     */
    public final HashMap<String, String> symbolNames;

    /**
     * Being volatile means other threads see the fully built object once it is assigned; the
     * second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static volatile SymbolCodes instance;

    /**
     * charCodes is filled here before the object can be handed out, and symbolNames is assigned
     * last from a freshly built map.
     */
    public SymbolCodes() {
        initLatinChars();
        getLatinSymbolKeyCodes();
        symbolNames = getLatinSymbolNames();
    }

    public static SymbolCodes getInstance() {
        if (instance == null) {
            synchronized (SymbolCodes.class) {
                if (instance == null) {
                    instance = new SymbolCodes();
                }
            }
        }
        return instance;
    }

    /**
     * Puts 89 entries: 26 uppercase letters, 26 lowercase letters, 27 symbols and 10 digits. The
     * non-ASCII symbols (the arrows, heart, euro, fullwidth pound and yen) take codes from 8C00 to
     * 9600 rather than their Unicode values.
     */
    private void initLatinChars() {

        charCodes.put("A", "4100");
        charCodes.put("B", "4200");
        charCodes.put("C", "4300");
        charCodes.put("D", "4400");
        charCodes.put("E", "4500");
        charCodes.put("F", "4600");
        charCodes.put("G", "4700");
        charCodes.put("H", "4800");
        charCodes.put("I", "4900");
        charCodes.put("J", "4A00");
        charCodes.put("K", "4B00");
        charCodes.put("L", "4C00");
        charCodes.put("M", "4D00");
        charCodes.put("N", "4E00");
        charCodes.put("O", "4F00");
        charCodes.put("P", "5000");
        charCodes.put("Q", "5100");
        charCodes.put("R", "5200");
        charCodes.put("S", "5300");
        charCodes.put("T", "5400");
        charCodes.put("U", "5500");
        charCodes.put("V", "5600");
        charCodes.put("W", "5700");
        charCodes.put("X", "5800");
        charCodes.put("Y", "5900");
        charCodes.put("Z", "5A00");

        charCodes.put("a", "6100");
        charCodes.put("b", "6200");
        charCodes.put("c", "6300");
        charCodes.put("d", "6400");
        charCodes.put("e", "6500");
        charCodes.put("f", "6600");
        charCodes.put("g", "6700");
        charCodes.put("h", "6800");
        charCodes.put("i", "6900");
        charCodes.put("j", "6A00");
        charCodes.put("k", "6B00");
        charCodes.put("l", "6C00");
        charCodes.put("m", "6D00");
        charCodes.put("n", "6E00");
        charCodes.put("o", "6F00");
        charCodes.put("p", "7000");
        charCodes.put("q", "7100");
        charCodes.put("r", "7200");
        charCodes.put("s", "7300");
        charCodes.put("t", "7400");
        charCodes.put("u", "7500");
        charCodes.put("v", "7600");
        charCodes.put("w", "7700");
        charCodes.put("x", "7800");
        charCodes.put("y", "7900");
        charCodes.put("z", "7A00");

        charCodes.put("→", "8C00");
        charCodes.put("←", "8D00");
        charCodes.put("↓", "8F00");
        // The up arrow gets 8E00 and the down arrow 8F00 even though they are put in the opposite
        // order.
        charCodes.put("↑", "8E00");
        charCodes.put("#", "2300");
        charCodes.put("♡", "9600");
        charCodes.put("$", "2400");
        charCodes.put("€", "9100");
        charCodes.put("%", "2500");
        charCodes.put("￡", "9200");
        charCodes.put("¥", "9300");
        charCodes.put("&", "2600");
        charCodes.put("+", "2B00");
        charCodes.put("-", "2D00");
        charCodes.put("/", "2F00");
        charCodes.put("=", "3D00");
        charCodes.put(">", "3E00");
        charCodes.put("<", "3C00");
        charCodes.put("?", "3F00");
        charCodes.put("!", "2100");
        charCodes.put(".", "2E00");
        charCodes.put(":", "3A00");
        charCodes.put("@", "4000");
        charCodes.put("(", "2800");
        charCodes.put(")", "2900");
        charCodes.put("{", "7B00");
        charCodes.put("}", "7D00");
        charCodes.put("0", "3000");
        charCodes.put("1", "3100");
        charCodes.put("2", "3200");
        charCodes.put("3", "3300");
        charCodes.put("4", "3400");
        charCodes.put("5", "3500");
        charCodes.put("6", "3600");
        charCodes.put("7", "3700");
        charCodes.put("8", "3800");
        charCodes.put("9", "3900");

    }

    /**
     * Looks up exactly one key. Multi-character input such as "AB", characters outside the table
     * such as a space or "ü", and null all return null, so text has to be split into single
     * characters first.
     */
    public String getCode(String symbol) {
        return charCodes.get(symbol);
    }


    /**
     * Builds a new symbol-to-name map on each call, the reverse of getLatinSymbolNames with the
     * same 27 pairs; ¥ is named "rmb".
     */
    private static HashMap<String, String> getLatinSymbolKeyCodes() {
        HashMap<String, String> symbolNames = new HashMap<>();

        symbolNames.put("→", "rightarrow");
        symbolNames.put("←", "leftarrow");
        symbolNames.put("↓", "downarrow");
        symbolNames.put("↑", "uparrow");
        symbolNames.put("#", "hash");
        symbolNames.put("♡", "heart");
        symbolNames.put("$", "dollar");
        symbolNames.put("€", "euro");
        symbolNames.put("%", "percent");
        symbolNames.put("￡", "pound");
        symbolNames.put("¥", "rmb");
        symbolNames.put("&", "and");
        symbolNames.put("+", "plus");
        symbolNames.put("-", "minus");
        symbolNames.put("/", "slash");
        symbolNames.put("=", "equal");
        symbolNames.put(">", "greaterthan");
        symbolNames.put("<", "lessthan");
        symbolNames.put("?", "question");
        symbolNames.put("!", "exclamation");
        symbolNames.put(".", "dot");
        symbolNames.put(":", "colon");
        symbolNames.put("@", "at");
        symbolNames.put("(", "leftparentheses");
        symbolNames.put(")", "rightparentheses");
        symbolNames.put("{", "leftbraces");
        symbolNames.put("}", "rightbraces");

        return symbolNames;
    }

    /**
     * Returns a new name-to-symbol map; names are lowercase, so looking up "Dollar" returns null.
     */
    private static HashMap<String, String> getLatinSymbolNames() {
        HashMap<String, String> symbolNames = new HashMap<>();

        symbolNames.put("rightarrow", "→");
        symbolNames.put("leftarrow", "←");
        symbolNames.put("downarrow", "↓");
        symbolNames.put("uparrow", "↑");
        symbolNames.put("hash","#");
        symbolNames.put("heart","♡");
        symbolNames.put("dollar","$");
        symbolNames.put("euro", "€");
        symbolNames.put("percent", "%");
        symbolNames.put("pound", "￡");
        symbolNames.put("rmb","¥");
        symbolNames.put("and","&");
        symbolNames.put("plus","+");
        symbolNames.put("minus", "-");
        symbolNames.put("slash","/");
        symbolNames.put("equal", "=");
        symbolNames.put("greaterthan", ">");
        symbolNames.put("lessthan", "<");
        symbolNames.put("question", "?");
        symbolNames.put("exclamation", "!");
        symbolNames.put("dot", ".");
        symbolNames.put("colon", ":");
        symbolNames.put("at", "@");
        symbolNames.put("leftparentheses", "(");
        symbolNames.put("rightparentheses", ")");
        symbolNames.put("leftbraces", "{");
        symbolNames.put("rightbraces", "}");

        return symbolNames;
    }
}
