/*
 * Maps difficulty names to string ids; construction fills five entries, and "Mid" points at the
 * same sensitivity-2 string that SettingLabels uses for "Mid" and "Middle".
 */
package app.settings;

import com.obdadex.roxs2.R;

import java.util.HashMap;

public final class LabelIds {
    public final HashMap ids = new HashMap();

    public static volatile LabelIds instance;

    public LabelIds() {
        ids.put("Very easy", Integer.valueOf(R.string.label_very_easy));
        ids.put("Easy", Integer.valueOf(R.string.label_easy));
        ids.put("Mid", Integer.valueOf(R.string.label_sensitivity_2));
        ids.put("Hard", Integer.valueOf(R.string.label_hard));
        ids.put("Very hard", Integer.valueOf(R.string.label_very_hard));
    }
}
