/*
 * Turns the level names Low, Mid and High into display text by looking each name up in a lazily
 * built shared table of string ids.
 */
package app.settings;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;

import java.util.HashMap;

public final class LevelNames {
    public final HashMap labels = new HashMap();

    public static volatile LevelNames instance;

    public LevelNames() {
        labels.put("Low", Integer.valueOf(R.string.level_low));
        labels.put("Mid", Integer.valueOf(R.string.level_mid));
        labels.put("High", Integer.valueOf(R.string.level_high));
    }

    /**
     * Double-checked locking on the volatile field builds one shared table on the first call.
     */
    public static LevelNames getInstance() {
        if (instance == null) {
            synchronized (LevelNames.class) {
                if (instance == null) {
                    instance = new LevelNames();
                }
            }
        }

        return instance;
    }

    public final String getLabel(String type) {
        Integer labelID = (Integer) labels.get(type);
        // Unknown or null names give an empty string; known ids are resolved through App.instance,
        // which must already be set.
        return labelID == null ? "" : App.instance.getString(labelID);
    }
}
