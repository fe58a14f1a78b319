/*
 * Holds tap sensitivity presets in two lookup tables: single-mode presets with two numbers each
 * and HighG presets with two strings each, plus a threshold per preset name and the ordered list
 * of names to offer. Both tables are filled once, when the shared instance is built, and no name
 * appears in both tables.
 */
package app.settings;

import com.obdadex.roxs2.model.preset.TapSensitivityHighG;
import com.obdadex.roxs2.model.preset.TapSensitivitySingle;

import java.util.ArrayList;
import java.util.HashMap;

public final class TapSensitivityPresets {
    public final HashMap<String, TapSensitivitySingle> singles = new HashMap<>();
    public final HashMap<String, TapSensitivityHighG> highGSettings;

    public static volatile TapSensitivityPresets instance;

    public TapSensitivityPresets() {
        // —— Sensibilidades modo single ——
        singles.put("Light", new TapSensitivitySingle(1, 1));
        singles.put("Mid", new TapSensitivitySingle(16, 18));
        singles.put("Hard", new TapSensitivitySingle(31, 31));
        // High, Middle, Medium and Low are aliases holding the same numbers as Light, Mid, Mid and
        // Hard, so either spelling resolves to one setting.
        singles.put("High", new TapSensitivitySingle(1, 1));
        singles.put("Middle", new TapSensitivitySingle(16, 18));
        singles.put("Medium", new TapSensitivitySingle(16, 18));
        singles.put("Low", new TapSensitivitySingle(31, 31));

        // —— Sensibilidades modo HighG ——
        highGSettings = new HashMap<>();
        highGSettings.put("Shaky1", new TapSensitivityHighG("010DF504", "010D5A02"));
        highGSettings.put("Shaky2", new TapSensitivityHighG("010DFF04", "010DDC02"));
        highGSettings.put("Shaky3", new TapSensitivityHighG("010DFF06", "010DC804"));
        highGSettings.put("Hard1", new TapSensitivityHighG("010DAF04", "010D4102"));
        highGSettings.put("Hard2", new TapSensitivityHighG("010DD704", "010D5502"));
        highGSettings.put("Hard3", new TapSensitivityHighG("010DE606", "010D9104"));
        highGSettings.put("Soft1", new TapSensitivityHighG("010DA504", "010D1402"));
        highGSettings.put("Soft2", new TapSensitivityHighG("010DE604", "010D2802"));
        highGSettings.put("Soft3", new TapSensitivityHighG("010DFF04", "010D5002"));
        // Rebounder
        highGSettings.put("Rebounder", new TapSensitivityHighG("010DA504", "010D1402"));
    }

    /**
     * Double-checked locking on the volatile field ensures a single shared instance.
     */
    public static TapSensitivityPresets getInstance() {
        if (instance == null) {
            synchronized (TapSensitivityPresets.class) {
                if (instance == null) instance = new TapSensitivityPresets();
            }
        }
        return instance;
    }

    /** Sensibilidad single */
    public final TapSensitivitySingle getSingle(String preset) {
        // Returns null for HighG names and for any unknown name.
        return singles.get(preset);
    }

    /** Sensibilidad HighG */
    public final TapSensitivityHighG getHighG(String preset) {
        // Returns null for single-mode names, so callers must pick the table that matches the
        // preset kind.
        return highGSettings.get(preset);
    }

    /**
     * Umbral para el preset.
     */
    public static int getThreshold(String preset) {
        // Only Hard, Mid, Light, Soft1 and Rebounder have their own values; every other name gets
        // 30, so "Shaky2" yields 30 and the alias Low yields 30 while Hard yields 23.
        if ("Hard".equals(preset))                     return 23;
        if ("Mid".equals(preset))                     return 20;
        if ("Light".equals(preset))                    return 0;
        if ("Soft1".equals(preset)
                || "Rebounder".equals(preset))       return 25;
        return 30;
    }

    public static void addPresetNames(ArrayList<String> items) {
        // Single
        items.add("Light");
        items.add("Mid");
        items.add("Hard");
        // Rebounder
        items.add("Rebounder");
        // HighG
        items.add("Shaky1");
        items.add("Shaky2");
        items.add("Shaky3");
        items.add("Hard1");
        items.add("Hard2");
        items.add("Hard3");
        items.add("Soft1");
        items.add("Soft2");
        items.add("Soft3");
    }
}
