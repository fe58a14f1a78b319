/*
 * Holds the target-practice settings chosen for a game or preset and turns them into display text
 * or a TargetPractice model. Round count and rest time go to BaseParameters setters and are read
 * back through getRoundsSet and getRestTime. Brightness and proximity are final and fall back to
 * Mid and Normal_15 when empty. getSpan renders the settings as label text, and getGameModel
 * copies them, with those defaults applied, into a new TargetPractice.
 */
package com.obdadex.roxs2.model.targetpractice;

import app.recycler.RecyclerUtils;

import logging.CodeLogger;

import app.settings.LevelNames;
import app.settings.SettingLabels;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.layout2.SequenceViewHelper;
import app.util3.SpanTextBuilder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.BaseParameters;
import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.util.List;

public class TargetPracticeParameters extends BaseParameters implements IBaseParameters<TargetPractice> {
    private static final long serialVersionUID = 3047987319241964576L;

    /** 预设ID */
    public long preset_id;

    /** 游戏时长 */
    public int time;
    /** 开始条件 */
    public String start;
    /** 游戏亮度，默认 Mid */
    private final String brightness;
    /** 点触灵敏度 */
    public String tap_sensitivity;
    /** 声音 */
    public String sound;
    /** 灯效 */
    public String blinking;
    /** 距离提示，默认 Normal_15 */
    private final String proximity;

    /** 组相关信息 */
    public List<GroupMacs> groups;

    public TargetPracticeParameters(int time, int rounds_set, int rest_time, String start, String brightness, String tap_sensitivity, String sound, String blinking, String proximity) {
        this.time = time;
        this.start = start;
        this.brightness = brightness;
        this.tap_sensitivity = tap_sensitivity;
        this.sound = sound;
        this.blinking = blinking;
        this.proximity = proximity;

        setRoundsSet(rounds_set);
        setRestTime(rest_time);
    }

    /**
     * The nine-argument constructor leaves preset_id at 0 and groups null; only this one sets
     * them.
     */
    public TargetPracticeParameters(long preset_id, int time, int rounds_set, int rest_time, String start, String brightness, String tap_sensitivity, String sound, String blinking, String proximity, List<GroupMacs> list) {
        this(time, rounds_set, rest_time, start, brightness, tap_sensitivity, sound, blinking, proximity);
        this.preset_id = preset_id;
        this.groups = list;
    }

    public String getBrightness() {
        // TextUtils.isEmpty is true for both null and zero-length strings, so either returns the
        // default.
        return TextUtils.isEmpty(brightness) ? "Mid" : brightness;
    }

    public String getProximity() {
        return TextUtils.isEmpty(proximity) ? "Normal_15" : proximity;
    }

    public SpannableStringBuilder getSpan(Context context) {
        SettingLabels labels = SettingLabels.getInstance();
        LevelNames levelNames = LevelNames.getInstance();
        // The text comes out as four lines: rounds with rest time, start and brightness,
        // sensitivity and proximity, and sound and blinking; time and groups are not shown.
        SpanTextBuilder sb = new SpanTextBuilder();
        // 每行：标签 + 暗色显示的取值
        RecyclerUtils.appendLabel(context, R.string.sett_rounds_set, new StringBuilder(), "  ", sb);
        sb.dimColor = true;
        sb.append(SequenceViewHelper.formatFraction(context, getRoundsSet(), getRestTime()));
        sb.append("\n");
        RecyclerUtils.appendLabel(context, R.string.sett_start, new StringBuilder(), "  ", sb);
        sb.dimColor = true;
        // Java evaluates the inner SettingLabels.appendLabel call before the outer call runs, so
        // what it writes for start reaches sb ahead of the brightness label. The sensitivity and
        // sound lines below rely on the same order.
        RecyclerUtils.appendLabel(context, R.string.sett_brightness, SettingLabels.appendLabel(labels, start, sb, "\n"), "  ", sb);
        sb.dimColor = true;
        sb.append(levelNames.getLabel(getBrightness()));
        sb.append("\n");
        RecyclerUtils.appendLabel(context, R.string.sett_sensitivity, new StringBuilder(), "  ", sb);
        sb.dimColor = true;
        RecyclerUtils.appendLabel(context, R.string.sett_proximity, SettingLabels.appendLabel(labels, tap_sensitivity, sb, "\n"), "  ", sb);
        sb.dimColor = true;
        sb.append(SequenceViewHelper.getTypeLabel(context, getProximity()));
        sb.append("\n");
        RecyclerUtils.appendLabel(context, R.string.sett_sound, new StringBuilder(), "  ", sb);
        sb.dimColor = true;
        RecyclerUtils.appendLabel(context, R.string.sett_blinking, SettingLabels.appendLabel(labels, sound, sb, "\n"), "  ", sb);
        sb.dimColor = true;
        sb.append(labels.getLabel(blinking));
        sb.finish();
        return sb.builder;
    }

    @Override
    public String toString() {
        // Uses the raw brightness and proximity fields, so an unset value prints as null rather
        // than its default; rounds and rest time are not included.
        return "TargetPracticeParameters{" +
                "preset_id=" + preset_id +
                ", time=" + time +
                ", start='" + start + '\'' +
                ", brightness='" + brightness + '\'' +
                ", tap_sensitivity='" + tap_sensitivity + '\'' +
                ", sound='" + sound + '\'' +
                ", blinking='" + blinking + '\'' +
                ", proximity='" + proximity + '\'' +
                ", groups=" + groups +
                '}';
    }

    @Override
    public TargetPractice getGameModel(String title) {
        // Brightness and proximity go through the defaulting getters, and title becomes the
        // model's presetTitle via the ten-argument constructor.
        return new TargetPractice(time, getRoundsSet(), getRestTime(), start, getBrightness(), tap_sensitivity, sound, blinking, getProximity(), title);
    }
}
