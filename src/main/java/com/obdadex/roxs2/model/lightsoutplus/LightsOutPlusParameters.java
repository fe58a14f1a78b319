/*
 * Holds the settings of a Lights Out Plus preset and turns them into a display summary or a
 * LightsOutPlus model. rounds_set and rest_time are handed to the base class through its setters
 * rather than kept here. Empty brightness or proximity fall back to defaults in the getters, and a
 * start of "By tap/laser" reads back as "By tap"; toString and getGameModel go through these
 * getters, so they see the normalized values, while tap_sensitivity passes through unchanged.
 */
package com.obdadex.roxs2.model.lightsoutplus;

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

/**
 * The Class LightsOutPlusParameters.
 */
public class LightsOutPlusParameters extends BaseParameters implements IBaseParameters<LightsOutPlus> {
    private static final long serialVersionUID = -298251712379900286L;

    public int rounds;
    private final String proximity;
    private final String start;
    private final String brightness;
    public String tap_sensitivity;
    public boolean scan_to_start;

    public long preset_id;
    public List<GroupMacs> groups;

    public LightsOutPlusParameters(int rounds, int rounds_set, int rest_time, String proximity, String start,
                                   String brightness, String tap_sensitivity, boolean scanToStart) {
        super();
        this.rounds = rounds;
        this.proximity = proximity;
        this.start = start;
        this.brightness = brightness;
        this.tap_sensitivity = tap_sensitivity;
        this.scan_to_start = scanToStart;
        // Read back later with getRoundsSet and getRestTime, both in the summary and in
        // getGameModel.
        setRoundsSet(rounds_set);
        setRestTime(rest_time);
    }

    /**
     * Gets the brightness.
     *
     * @return the brightness
     */
    public String getBrightness() {
        // TextUtils.isEmpty is true for null as well as "", so both give "Mid".
        String brightness = this.brightness;
        return TextUtils.isEmpty(brightness) ? "Mid" : this.brightness;
    }

    /**
     * Gets the proximity.
     *
     * @return the proximity
     */
    public String getProximity() {
        // Null or empty both fall back to "Normal_15".
        String proximity = this.proximity;
        return TextUtils.isEmpty(proximity) ? "Normal_15" : this.proximity;
    }

    /**
     * Builds one label and highlighted value per line for rounds, start, brightness and tap
     * sensitivity, then proximity; highlightNext is set before each value so the builder marks it.
     * The rounds line shows getRoundsSet and getRestTime through formatFraction, and the start
     * text depends on scan_to_start as well as start. The builder returned by
     * SettingLabels.appendLabel for tap_sensitivity is passed in for the proximity label, and
     * finish must run before result is read.
     */
    public SpannableStringBuilder getSpan(Context context) {
        SettingLabels settingLabels = SettingLabels.getInstance();
        LevelNames levelNames = LevelNames.getInstance();
        SpanTextBuilder stb = new SpanTextBuilder();

        RecyclerUtils.appendLabel(context, R.string.rounds, new StringBuilder(), "  ", stb);
        stb.highlightNext = true;
        stb.append(SequenceViewHelper.formatFraction(context, getRoundsSet(), getRestTime()));
        stb.append("\n");

        RecyclerUtils.appendLabel(context, R.string.start, new StringBuilder(), "  ", stb);
        stb.highlightNext = true;
        stb.append(settingLabels.getDescription(start, scan_to_start));
        stb.append("\n");

        RecyclerUtils.appendLabel(context, R.string.brightness, new StringBuilder(), "  ", stb);
        stb.highlightNext = true;
        stb.append(levelNames.getLabel(getBrightness()));
        stb.append("\n");

        RecyclerUtils.appendLabel(context, R.string.tap_sensitivity, new StringBuilder(), "  ", stb);
        stb.highlightNext = true;
        RecyclerUtils.appendLabel(context, R.string.sett_proximity,
                SettingLabels.appendLabel(settingLabels, tap_sensitivity, stb, "\n"), "  ", stb);
        stb.highlightNext = true;
        stb.append(SequenceViewHelper.getTypeLabel(context, getProximity()));

        stb.finish();

        return stb.result;
    }

    /**
     * Only the exact string "By tap/laser" is rewritten; any other value, null included, is
     * returned unchanged.
     */
    public String getStart() {
        return "By tap/laser".equals(start) ? "By tap" : start;
    }

    @Override
    public String toString() {
        return "LightsOutPlusParameters{" +
                "preset_id=" + preset_id +
                ", rounds=" + rounds +
                ", proximity=" + getProximity() +
                ", start='" + getStart() + '\'' +
                ", brightness='" + getBrightness() + '\'' +
                ", tap_sensitivity='" + tap_sensitivity + '\'' +
                ", scan_to_start=" + scan_to_start +
                ", groups=" + groups +
                '}';
    }

    /**
     * Passes the normalized start, brightness and proximity but the raw tap_sensitivity; preset_id
     * and groups are not carried into the model.
     */
    @Override
    public LightsOutPlus getGameModel(String presetTitle) {
        return new LightsOutPlus(rounds, getRoundsSet(), getRestTime(), getProximity(), getStart(), getBrightness(),
                tap_sensitivity, scan_to_start, presetTitle);
    }

    /**
     * Builds the core settings through the eight-argument constructor, then adds preset_id and
     * groups, which that constructor leaves at 0 and null.
     */
    public LightsOutPlusParameters(long preset_id, int rounds, int rounds_set, int rest_time, String proximity,
                                   String start, String brightness, String tap_sensitivity, boolean scanToStart,
                                   List<GroupMacs> groups) {
        this(rounds, rounds_set, rest_time, proximity, start, brightness, tap_sensitivity, scanToStart);
        this.preset_id = preset_id;
        this.groups = groups;
    }
}
