/*
 * Maps sound names to integer codes in one lazily built shared table, using 254, the code stored
 * for "None", as the fallback.
 */
package app.settings;

import java.util.HashMap;

public final class ToneCodes {
    public final HashMap<String, Integer> codes = new HashMap<>();

    public static volatile ToneCodes instance;

    public ToneCodes() {
        codes.put("None", Integer.valueOf(254));
        codes.put("Whistle", Integer.valueOf(80));
        codes.put("Horn", Integer.valueOf(78));
        codes.put("Bell", Integer.valueOf(79));
        codes.put("Buzzer", Integer.valueOf(81));
        codes.put("Frog", Integer.valueOf(10));
        codes.put("Quack", Integer.valueOf(8));
        codes.put("Monkey", Integer.valueOf(7));
        codes.put("Bark", Integer.valueOf(9));
        // Zoo is stored as -1, the only negative code in the table.
        codes.put("Zoo", Integer.valueOf(-1));
    }

    public static ToneCodes getInstance() {
        if (instance == null) {
            synchronized (ToneCodes.class) {
                if (instance == null) {
                    instance = new ToneCodes();
                }
            }
        }

        return instance;
    }

    public final int getCode(String type) {
        Integer code = (Integer) codes.get(type);
        // A null or unknown name returns 254, so the result cannot be told apart from an explicit
        // "None".
        return code == null ? 254 : code;
    }
}
