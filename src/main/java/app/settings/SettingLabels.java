/*
 * Turns stored setting values into display text. getLabel handles countdown values first,
 * formatting their seconds through SequenceViewHelper, and otherwise looks the value up in one
 * shared table of string ids built on first use. getDescription chooses preview text or defers to
 * getLabel, and appendLabel writes one label plus a line end into a SpanTextBuilder summary. Every
 * lookup resolves its text through App.instance, so that must be set before any call.
 */
package app.settings;

import android.content.Context;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;

import java.util.HashMap;

import app.layout2.SequenceViewHelper;
import app.util3.SpanTextBuilder;
import app.util3.RoxsUtils;

public final class SettingLabels {
    public final HashMap<String, Integer> labels = new HashMap<>();

    public static volatile SettingLabels instance;

    public SettingLabels() {
        labels.put("From app", R.string.label_from_app);
        labels.put("One time", R.string.label_one_time);
        labels.put("By tap", R.string.label_by_tap);
        labels.put("By toss", R.string.label_by_toss);
        labels.put("By flip", R.string.label_by_flip);
        labels.put("By tap/laser", R.string.label_by_tap_laser);
        labels.put("After 10s", R.string.label_after_10s);

        labels.put("Light", R.string.label_sensitivity_1);
        labels.put("Mid", R.string.label_sensitivity_2);
        labels.put("Hard", R.string.label_sensitivity_3);
        labels.put("Shaky1", R.string.label_sensitivity_4);
        labels.put("Shaky2", R.string.label_sensitivity_5);
        labels.put("Shaky3", R.string.label_sensitivity_6);
        labels.put("Hard1", R.string.label_sensitivity_7);
        labels.put("Hard2", R.string.label_sensitivity_8);
        labels.put("Hard3", R.string.label_sensitivity_9);
        labels.put("Soft1", R.string.label_sensitivity_10);
        labels.put("Soft2", R.string.label_sensitivity_11);
        labels.put("Soft3", R.string.label_sensitivity_12);
        labels.put("Rebounder", R.string.label_sensitivity_13);

        // These aliases reuse the sensitivity strings above: High reads like Light, Middle and
        // Medium like Mid, and Low like Hard, matching the single-mode aliases in
        // TapSensitivityPresets.
        labels.put("High", R.string.label_sensitivity_1);
        labels.put("Middle", R.string.label_sensitivity_2);
        labels.put("Medium", R.string.label_sensitivity_2);
        labels.put("Low", R.string.label_sensitivity_3);

        labels.put("None", R.string.label_none);
        labels.put("Whistle", R.string.label_whistle);
        labels.put("Horn", R.string.label_horn);
        labels.put("Bell", R.string.label_bell);
        labels.put("Buzzer", R.string.label_buzzer);

        labels.put("Frog", R.string.label_frog);
        labels.put("Quack", R.string.label_quack);
        labels.put("Monkey", R.string.label_monkey);
        labels.put("Bark", R.string.label_bark);
        labels.put("Zoo", R.string.label_zoo);

        labels.put("Double", R.string.label_double);
        labels.put("Fast", R.string.label_fast);
        labels.put("Slow", R.string.label_slow);
        labels.put("Breathing", R.string.label_breathing);
        labels.put("Constant", R.string.label_constant);
        labels.put("Strobo", R.string.label_strobo);

        labels.put("Fixed", R.string.label_random_light);
        labels.put("Random", R.string.label_random_timeout);
        labels.put("No Timeout", R.string.label_no_timeout);
        labels.put("No Delay", R.string.label_no_delay);
    }

    /**
     * Double-checked locking on the volatile field; every caller shares the one instance built on
     * the first call.
     */
    public static SettingLabels getInstance() {
        if (instance == null) {
            synchronized (SettingLabels.class) {
                if (instance == null) instance = new SettingLabels();
            }
        }
        return instance;
    }

    public final String getLabel(String key) {
        // Countdown options are tested before the table, so they never need an entry; their
        // seconds are parsed out and passed as text to buildTitleWithUnit.
        if (RoxsUtils.isCountdownOption(key)) {
            int seconds = RoxsUtils.parseCountdownSeconds(key);
            String unlabelled = SequenceViewHelper.buildTitleWithUnit(
                    App.instance,
                    String.valueOf(seconds)
            );
            return unlabelled;
        }

        Integer call = labels.get(key);
        // A value with no entry in the table yields an empty string rather than failing.
        return call == null ? "" : App.instance.getString(call);
    }

    /**
     * Timer text for the preview row when {@code preview} is set, otherwise the plain label.
     */
    public final String getDescription(String key, boolean preview) {
        // In preview mode every non-countdown value, known or not, gets the same on-demand text; a
        // countdown of 10 seconds gives the by-timer string followed by " · 10″".
        if (preview) {
            if (RoxsUtils.isCountdownOption(key)) {
                int seconds = RoxsUtils.parseCountdownSeconds(key);
                Context ctx = App.instance;
                return ctx.getString(R.string.label_by_timer)
                        + " · " + seconds + "″";
            }
            return App.instance.getString(R.string.preview_on_demand);
        }
        // Outside preview the description is exactly the getLabel text.
        return getLabel(key);
    }

    /**
     * Ends a line of a parameters summary: appends the label of the setting value and the line end to the
     * summary, then gives the builder that the next line's label is written to.
     */
    public static StringBuilder appendLabel(SettingLabels labels, String value, SpanTextBuilder builder, String lineEnd) {
        // An unknown value still appends an empty label, so the line end is written either way;
        // the returned builder is new and empty, not the argument.
        builder.append(labels.getLabel(value));
        builder.append(lineEnd);
        return new StringBuilder();
    }
}
