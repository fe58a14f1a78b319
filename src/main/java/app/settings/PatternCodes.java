/*
 * Gives each pattern name an interval and a two-character code from two fixed tables, and falls
 * back to the "Fast" entry for names it does not know.
 */
package app.settings;

import java.util.HashMap;

public final class PatternCodes {
    public static volatile PatternCodes instance;
    public final HashMap<String, Integer> intervals = new HashMap<>();
    public final HashMap<String, String> codes = new HashMap<>();

    public PatternCodes() {
        intervals.put("Double", 3);
        intervals.put("Fast", 10);
        intervals.put("Slow", 20);
        intervals.put("Breathing", 25);
        intervals.put("Constant", 0);
        intervals.put("Strobo", 1);

        // Double, Fast, Slow and Strobo all share "06", so only the interval tells them apart.
        codes.put("Double", "06"); codes.put("Fast", "06"); codes.put("Slow", "06");
        codes.put("Breathing", "02"); codes.put("Constant", "01"); codes.put("Strobo", "06");
    }

    public static PatternCodes getInstance() {
        if (instance == null) { synchronized (PatternCodes.class) { if (instance == null) instance = new PatternCodes(); } }
        return instance;
    }
    /**
     * Constant's 0 is a real value, not a miss; an unknown or null name gives Fast's 10, and
     * getCode then gives "06".
     */
    public final int getInterval(String type) { Integer v = intervals.get(type); return v != null ? v : intervals.get("Fast"); }
    public final String getCode(String type) { String v = codes.get(type); return v != null ? v : codes.get("Fast"); }
}
