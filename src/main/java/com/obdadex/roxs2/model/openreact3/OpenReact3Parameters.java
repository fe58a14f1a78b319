/*
 * Saved settings of an OpenReact3 preset. getGameModel turns them into an OpenReact3 model, and
 * getSpan renders a labelled multi-line summary for display. Rounds and rest time are held by
 * BaseParameters through setRoundsSet and setRestTime, and brightness and proximity are read
 * through getters that fill in defaults when empty.
 */
package com.obdadex.roxs2.model.openreact3;

import app.layout.RecyclerLayoutHelper;

import app.recycler.RecyclerUtils;

import logging.CodeLogger;

import app.settings.LevelNames;
import app.settings.SettingLabels;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.BaseParameters;
import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.util.List;

import app.layout2.SequenceViewHelper;

import app.util3.SpanTextBuilder;

import app.util.AppHelper;

public class OpenReact3Parameters extends BaseParameters implements IBaseParameters<OpenReact3> {
    private static final long serialVersionUID = -5519070031869744065L;
    public long preset_id;
    public String goal_type;
    public String goal_value;
    public String start;  //启动方式
    public String blinking;
    public String sound;
    public String timeout;
    public String delay;
    public String sensitivity;
    public int roxs_num;
    public boolean rox_random_enable; //随机灯光
    public boolean scan_to_start; //标签启动
    /**
     * Set only by the second constructor; null otherwise.
     */
    public List<GroupMacs> groups;
    public List<String> colors; //选择展示的颜色
    /**
     * Private and final; the class reads it through getBrightness, which substitutes a default,
     * while toString prints the raw value.
     */
    private final String brightness; //亮度
    private final String proximity;

    /**
     * @param roundsSet 总轮数
     * @param restTime  休息时间
     * @param colors    选择展示的颜色
     */
    public OpenReact3Parameters(String goal_type, String goal_value, String proximity, String start, String brightness, String blinking, String sound, String timeout, String delay, String sensitivity, int roxs_num, int roundsSet, int restTime, boolean rox_random_enable, boolean scan_to_start, List<String> colors) {
        this.goal_type = goal_type;
        this.goal_value = goal_value;
        this.proximity = proximity;
        this.start = start;
        this.brightness = brightness;
        this.blinking = blinking;
        this.sound = sound;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.roxs_num = roxs_num;
        this.rox_random_enable = rox_random_enable;
        this.scan_to_start = scan_to_start;
        this.colors = colors;

        setRoundsSet(roundsSet);
        setRestTime(restTime);
    }

    /**
     * Chains to the main constructor, then adds the preset id and rox groups; the shorter form
     * leaves preset_id 0 and groups null.
     */
    public OpenReact3Parameters(long preset_id, String goal_type, String goal_value, String proximity, String start, String brightness, String blinking, String sound, String timeout, String delay, String sensitivity, int roxs_num, int roundsSet, int restTime, boolean rox_random_enable, boolean scan_to_start, List<String> colors, List<GroupMacs> groups) {
        this(goal_type, goal_value, proximity, start, brightness, blinking, sound, timeout, delay, sensitivity, roxs_num, roundsSet, restTime, rox_random_enable, scan_to_start, colors);
        this.preset_id = preset_id;
        this.groups = groups;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either yields "Mid".
     */
    public String getBrightness() {
        return TextUtils.isEmpty(brightness) ? "Mid" : brightness;
    }

    public String getProximity() {
        return TextUtils.isEmpty(proximity) ? "Normal_15" : proximity;
    }


    /**
     * Writes one label and value per line, with a two-space separator passed to appendLabel and
     * builder.separate set to true after each label. builder.result is read only after build().
     */
    public SpannableStringBuilder getSpan(Context context) {
        SettingLabels labels = SettingLabels.getInstance();
        LevelNames names = LevelNames.getInstance();

        SpanTextBuilder builder = new SpanTextBuilder();

        RecyclerUtils.appendLabel(context, R.string.sett_rounds_set, new StringBuilder(), "  ", builder);
        builder.separate = true;
        builder.append(SequenceViewHelper.formatFraction(context, getRoundsSet(), getRestTime()));
        builder.append("\n");

        RecyclerUtils.appendLabel(context, R.string.random, new StringBuilder(), "  ", builder);
        builder.separate = true;
        builder.append(SequenceViewHelper.getOnOffText(context, rox_random_enable));
        builder.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_start, new StringBuilder(), "  ", builder);
        builder.separate = true;
        builder.append(labels.getDescription(start, scan_to_start));
        builder.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_brightness, new StringBuilder(), "  ", builder);
        builder.separate = true;
        builder.append(names.getLabel(getBrightness()));
        builder.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_blinking, new StringBuilder(), "  ", builder);
        builder.separate = true;
        // Java evaluates arguments first, so the inner SettingLabels.appendLabel writes the
        // blinking value and its line break before the sound label is appended; the next two lines
        // chain sound, sensitivity and proximity the same way.
        RecyclerUtils.appendLabel(context, R.string.sett_sound, SettingLabels.appendLabel(labels, blinking, builder, "\n"), "  ", builder);
        builder.separate = true;
        RecyclerUtils.appendLabel(context, R.string.sett_sensitivity, SettingLabels.appendLabel(labels, sound, builder, "\n"), "  ", builder);
        builder.separate = true;
        RecyclerUtils.appendLabel(context, R.string.sett_proximity, SettingLabels.appendLabel(labels, sensitivity, builder, "\n"), "  ", builder);
        builder.separate = true;
        // Closes that chain with the proximity value, taken from the defaulting getter.
        builder.append(SequenceViewHelper.getTypeLabel(context, getProximity()));
        builder.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_delay, new StringBuilder(), "  ", builder);
        builder.separate = true;
        // delay and timeout go through formatValueOrDefault along with the no-delay and no-timeout
        // label resources; timeout ends the text without a trailing line break.
        builder.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_delay, context, delay));
        builder.append("\n");

        RecyclerUtils.appendLabel(context, R.string.sett_timeout, new StringBuilder(), "  ", builder);
        builder.separate = true;
        builder.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_timeout, context, timeout));

        builder.build();
        return builder.result;
    }

    /**
     * Prints brightness and proximity as stored, so an empty value shows here even though the
     * getters would report a default.
     */
    @Override
    public String toString() {
        return RecyclerLayoutHelper.appendAndBuild(new StringBuilder("OpenReact3Parameters{preset_id=").append(preset_id)
                .append(", goal_type='").append(goal_type).append('\'')
                .append(", goal_value=").append(goal_value)
                .append(", proximity=").append(proximity)
                .append(", start='").append(start).append('\'')
                .append(", brightness='").append(brightness).append('\'')
                .append(", blinking='").append(blinking).append('\'')
                .append(", sound='").append(sound).append('\'')
                .append(", timeout='").append(timeout).append('\'')
                .append(", delay='").append(delay).append('\'')
                .append(", sensitivity='").append(sensitivity).append('\'')
                .append(", roxs_num=").append(roxs_num)
                .append(", rox_random_enable=").append(rox_random_enable)
                .append(", scan_to_start=").append(scan_to_start)
                .append(", colors=").append(colors)
                .append(", groups="), groups, '}');
    }

    /**
     * goal_value is parsed once with AppHelper.parseFirstNumber and the same int is passed as
     * time, taps and misses, e.g. 20 for all three, while the raw goal_value becomes timeMisses;
     * the defaulted brightness and proximity are used, and presetTitle is forwarded to the model.
     */
    @Override
    public OpenReact3 getGameModel(String presetTitle) {

        int time = AppHelper.parseFirstNumber(goal_value);

        return new OpenReact3(goal_type, time, time, time, goal_value, getProximity(), start, getBrightness(), blinking, sound, timeout, delay, sensitivity, roxs_num, getRoundsSet(), getRestTime(), rox_random_enable, scan_to_start, colors, presetTitle);
    }
}
