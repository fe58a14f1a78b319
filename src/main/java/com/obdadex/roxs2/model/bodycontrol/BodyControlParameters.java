/*
 * Holds the settings of one body-control game setup: goal, rounds and rest, start mode, lighting,
 * sound, timing, sensitivity and colors. It serves two consumers, a styled multi-line summary
 * built by getSpan and a BodyControl game model built by getGameModel. Brightness and proximity
 * are read through getters that fill in defaults when empty, so both consumers see the same
 * substituted values. The longer constructor runs the shorter one first and then adds the preset
 * id and groups.
 */
package com.obdadex.roxs2.model.bodycontrol;

import app.recycler.RecyclerUtils;

import app.settings.LabelIds;
import app.settings.LevelNames;
import app.settings.SettingLabels;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.util.List;

import app.layout2.SequenceViewHelper;

import app.util3.SpanTextBuilder;


public class BodyControlParameters extends BaseRoundsParameters implements IBaseParameters<BodyControl> {
    private static final long serialVersionUID = 5659662876517707703L;
    /**
     * Stays 0 unless the preset-aware constructor is used.
     */
    public long preset_id;
    public String goal_type;
    public int goal_value;
    public String start;
    /**
     * Private and final so that every read goes through getBrightness and gets its default.
     */
    private final String brightness;
    public String blinking;
    public String sound;
    public String timeout;
    public String delay;
    public String balance_level;
    public String tap_sensitivity;
    private final String proximity;
    public List<String> colors;
    /**
     * Null unless the preset-aware constructor supplied it.
     */
    public List<BodyControlMacs> groups;

    public BodyControlParameters(String goal_type, int goal_value, int round_set, int rest_time, String start,
                                 String brightness, String blinking, String sound, String timeout, String delay,
                                 String balance_level, String tap_sensitivity, String proximity, List<String> colors) {
        this.goal_type = goal_type;
        this.goal_value = goal_value;
        this.start = start;
        this.brightness = brightness;
        this.blinking = blinking;
        this.sound = sound;
        this.timeout = timeout;
        this.delay = delay;
        this.balance_level = balance_level;
        this.tap_sensitivity = tap_sensitivity;
        this.proximity = proximity;
        this.colors = colors;
        // Rounds and rest time live in the base class, and are read back through getRoundsSet and
        // getRestTime.
        setRoundsSet(round_set);
        setRestTime(rest_time);
    }

    public String getBrightness() {
        // TextUtils.isEmpty is true for both null and "", so either one yields "Mid".
        return TextUtils.isEmpty(brightness) ? "Mid" : brightness;
    }

    public String getProximity() {
        // Null or empty proximity falls back to "Normal_15", the value both the summary and the
        // game model receive.
        return TextUtils.isEmpty(proximity) ? "Normal_15" : proximity;
    }

    @Override
    public String toString() {
        // Prints the raw brightness and proximity fields, so a null shows here even though the
        // getters would return the default.
        return "BodyControlParameters{" + "preset_id=" + preset_id + ", goal_type='" + goal_type + '\'' + ", goal_value=" + goal_value + ", start='" + start + '\'' + ", brightness='" + brightness + '\'' + ", blinking='" + blinking + '\'' + ", sound='" + sound + '\'' + ", timeout='" + timeout + '\'' + ", delay='" + delay + '\'' + ", balance_level='" + balance_level + '\'' + ", tap_sensitivity='" + tap_sensitivity + '\'' + ", proximity='" + proximity + '\'' + ", colors=" + colors + ", groups=" + groups + '}';
    }

    public SpannableStringBuilder getSpan(Context context) {
        SettingLabels application = SettingLabels.getInstance();
        LevelNames levelNames = LevelNames.getInstance();

        // Lazily create the shared label id table
        if (LabelIds.instance == null) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // replacing a table another thread has already built.
            synchronized (LabelIds.class) {
                if (LabelIds.instance == null) {
                    LabelIds.instance = new LabelIds();
                }
            }
        }
        LabelIds labelIds = LabelIds.instance;
        SpanTextBuilder spanBuilder = new SpanTextBuilder();
        RecyclerUtils.appendSection(context, R.string.sett_rounds_set, new StringBuilder(), "  ", spanBuilder);
        // This flag is raised after every section header and before its value is appended; the
        // same pattern repeats for each section below.
        spanBuilder.needsSeparator = true;
        spanBuilder.append(SequenceViewHelper.formatFraction(context, getRoundsSet(), getRestTime()));
        spanBuilder.append("\n");
        RecyclerUtils.appendSection(context, R.string.sett_start, new StringBuilder(), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        // Java evaluates arguments before the call, so appendLabel writes the label for start,
        // ending in "\n", before the brightness header is appended. Each later appendLabel
        // argument likewise emits the previous setting's value ahead of the next header.
        RecyclerUtils.appendSection(context, R.string.sett_brightness, SettingLabels.appendLabel(application, start, spanBuilder, "\n"), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        spanBuilder.append(levelNames.getLabel(getBrightness()));
        spanBuilder.append("\n");
        RecyclerUtils.appendSection(context, R.string.sett_blinking, new StringBuilder(), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        RecyclerUtils.appendSection(context, R.string.sett_sound, SettingLabels.appendLabel(application, blinking, spanBuilder, "\n"), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        RecyclerUtils.appendSection(context, R.string.sett_sensitivity, SettingLabels.appendLabel(application, sound, spanBuilder, "\n"), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        RecyclerUtils.appendSection(context, R.string.sett_proximity, SettingLabels.appendLabel(application, tap_sensitivity, spanBuilder, "\n"), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        spanBuilder.append(SequenceViewHelper.getTypeLabel(context, getProximity()));
        spanBuilder.append("\n");
        RecyclerUtils.appendSection(context, R.string.balance_drop_level, new StringBuilder(), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        // balance_level is looked up in the shared id table; a missing key gives null, and the
        // result is cast to Integer.
        Integer balanceLabel = (Integer) labelIds.ids.get(balance_level);
        // An unmapped level shows as an empty string. A mapped one is resolved through the
        // application instance rather than the passed context.
        spanBuilder.append(balanceLabel == null ? "" : App.instance.getString(balanceLabel.intValue()));
        spanBuilder.append("\n");
        RecyclerUtils.appendSection(context, R.string.sett_delay, new StringBuilder(), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        // Passes the no-delay label resource together with the raw delay string.
        spanBuilder.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_delay, context, delay));
        spanBuilder.append("\n");
        RecyclerUtils.appendSection(context, R.string.sett_timeout, new StringBuilder(), "  ", spanBuilder);
        spanBuilder.needsSeparator = true;
        spanBuilder.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_timeout, context, timeout));
        // finish is called before the builder's text field is returned.
        spanBuilder.finish();
        return spanBuilder.text;
    }

    @Override
    public BodyControl getGameModel(String series_name_uid) {
        // goal_value fills three consecutive parameters of the model. Brightness and proximity are
        // passed through their defaulting getters, and the series uid comes last.
        BodyControl game = new BodyControl(goal_type, goal_value, goal_value, goal_value, getRoundsSet(), getRestTime(),
                start, getBrightness(), blinking, sound, timeout, delay, balance_level, tap_sensitivity,
                getProximity(), colors, series_name_uid);
        return game;
    }

    public BodyControlParameters(long preset_id, String goal_type, int goal_value, int round_set, int rest_time,
                                 String start, String brightness, String blinking, String sound, String timeout,
                                 String delay, String balance_level, String tap_sensitivity, String proximity,
                                 List<String> colors, List<BodyControlMacs> groups) {
        // Delegates all shared fields to the first constructor, then sets the two preset-only
        // fields.
        this(goal_type, goal_value, round_set, rest_time, start, brightness, blinking, sound, timeout, delay,
                balance_level, tap_sensitivity, proximity, colors);
        this.preset_id = preset_id;
        this.groups = groups;
    }
}
