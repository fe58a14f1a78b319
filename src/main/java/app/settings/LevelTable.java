/*
 * Maps level names to numbers (Low 5, Mid 45, High 100) through a lazily created shared table.
 */
package app.settings;

import android.text.TextUtils;

import java.util.HashMap;

public final class LevelTable {
    public final HashMap<String, Integer> levels = new HashMap<>();

    public static volatile LevelTable instance;

    public LevelTable() {
        levels.put("Low", 5);
        levels.put("Mid", 45);
        levels.put("High", 100);
    }

    public static LevelTable getInstance() {
        if (instance == null) {
            synchronized (LevelTable.class) {
                if (instance == null) {
                    instance = new LevelTable();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty name falls back to "Mid", so getLevel("") gives 45, while getLevel("High")
     * gives 100.
     */
    public final int getLevel(String type) {

        // Devuelve nivel o "Mid" si viene vacío
        return TextUtils.isEmpty(type)
                ? levels.get("Mid")
                : levels.get(type);
    }
}
