/*
 * Stored indicator settings for one preset, built on BaseParameters for rounds and rest time.
 * Proximity and brightness are final and are read only through getters that substitute defaults
 * when empty. getSpan renders the settings as a multi-line styled summary for display.
 * getGameModel converts them into an Indicator. Values are passed through as given, except where a
 * getter supplies a default.
 */
package com.obdadex.roxs2.model.indicator;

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

public class IndicatorParameters extends BaseParameters implements IBaseParameters<Indicator> {
	private static final long serialVersionUID = -1147252880809214740L;
	public long preset_id;
	public String goal_type;
	public int goal_value;
	/**
	 * Read through getProximity, which replaces null or empty with a default. toString prints the
	 * raw value.
	 */
	private final String  proximity;
	public String  start;
	/**
	 * Same as proximity: getBrightness supplies the default and toString shows the raw value.
	 */
	private final String  brightness;
	public String  blinking;
	public String  sound;
	public String  timeout;
	public String  delay;
	public String  sensitivity;
	public boolean scan_to_start;

	public List<String> colors;
	public List<String> colors2;

	public List<GroupMacs> groups;

	/**
	 * Rounds and rest go through the BaseParameters setters, so passing 0 for both makes the
	 * getters report 1 round and 30 rest. preset_id stays 0 and groups stays null with this
	 * constructor.
	 */
	public IndicatorParameters(String goal_type, int goal_value, String proximity, String start, String brightness, String blinking, String sound, String timeout, String delay, String sensitivity, int rounds_set, int rest_time, boolean scan_to_start, List<String> colors, List<String> colors2) {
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
		this.scan_to_start = scan_to_start;
		this.colors = colors;
		this.colors2 = colors2;
		setRoundsSet(rounds_set);
		setRestTime(rest_time);
	}

	/**
	 * TextUtils.isEmpty is true for null and for a zero-length string, so both give "Normal_15".
	 */
	public String getProximity() {
		return TextUtils.isEmpty(this.proximity) ? "Normal_15" : this.proximity;
	}

	/**
	 * Null or empty gives "Mid".
	 */
	public String getBrightness() {
		return TextUtils.isEmpty(this.brightness) ? "Mid" : this.brightness;
	}

	/**
	 * Builds one label/value pair per line in this order: rounds and rest, start, brightness,
	 * blinking, sound, sensitivity, proximity, delay, timeout. bold is set to true after each
	 * label so that the value that follows is styled.
	 */
	public SpannableStringBuilder getSpan(Context context) {
		SettingLabels labels = SettingLabels.getInstance();
		LevelNames names = LevelNames.getInstance();
		SpanTextBuilder builder = new SpanTextBuilder();
		RecyclerUtils.appendLabel(context, R.string.sett_rounds_set, new StringBuilder(), "  ", builder);
		builder.bold = true;
		// Uses the getters, so an unset rounds and rest pair is shown as 1 and 30.
		builder.append(SequenceViewHelper.formatFraction(context, getRoundsSet(), getRestTime()));
		builder.append("\n");
		RecyclerUtils.appendLabel(context, R.string.sett_start, new StringBuilder(), "  ", builder);
		builder.bold = true;
		builder.append(labels.getDescription(start, scan_to_start));
		builder.append("\n");
		RecyclerUtils.appendLabel(context, R.string.sett_brightness, new StringBuilder(), "  ", builder);
		builder.bold = true;
		builder.append(names.getLabel(getBrightness()));
		builder.append("\n");
		RecyclerUtils.appendLabel(context, R.string.sett_blinking, new StringBuilder(), "  ", builder);
		builder.bold = true;
		// each value is appended before the label that follows it
		RecyclerUtils.appendLabel(context, R.string.sett_sound, SettingLabels.appendLabel(labels, blinking, builder, "\n"), "  ", builder);
		builder.bold = true;
		RecyclerUtils.appendLabel(context, R.string.sett_sensitivity, SettingLabels.appendLabel(labels, sound, builder, "\n"), "  ", builder);
		builder.bold = true;
		RecyclerUtils.appendLabel(context, R.string.sett_proximity, SettingLabels.appendLabel(labels, sensitivity, builder, "\n"), "  ", builder);
		builder.bold = true;
		// Uses getProximity, so an empty stored value shows the default type label.
		builder.append(SequenceViewHelper.getTypeLabel(context, getProximity()));
		builder.append("\n");
		RecyclerUtils.appendLabel(context, R.string.sett_delay, new StringBuilder(), "  ", builder);
		builder.bold = true;
		// formatValueOrDefault is given a fallback string resource for delay, and later another
		// for timeout.
		builder.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_delay, context, delay));
		builder.append("\n");
		RecyclerUtils.appendLabel(context, R.string.sett_timeout, new StringBuilder(), "  ", builder);
		builder.bold = true;
		// Timeout is the last line, so no newline follows it before finish.
		builder.append(SequenceViewHelper.formatValueOrDefault(R.string.label_no_timeout, context, timeout));
		builder.finish();
		return builder.spannable;
	}

	/**
	 * Prints the raw proximity and brightness, so nulls appear here where the getters would return
	 * defaults.
	 */
	@Override
	public String toString() {
		return "IndicatorParameters{" +
				"preset_id=" + preset_id +
				", goal_type='" + goal_type + '\'' +
				", goal_value=" + goal_value +
				", proximity='" + proximity + '\'' +
				", start='" + start + '\'' +
				", brightness='" + brightness + '\'' +
				", blinking='" + blinking + '\'' +
				", sound='" + sound + '\'' +
				", timeout='" + timeout + '\'' +
				", delay='" + delay + '\'' +
				", sensitivity='" + sensitivity + '\'' +
				", scan_to_start=" + scan_to_start +
				", colors=" + colors +
				", colors2=" + colors2 +
				", groups=" + groups +
				'}';
	}

	/**
	 * goal_value is passed as both taps and mins. Proximity, brightness, rounds and rest go
	 * through the getters, so the Indicator receives the defaults. The color lists are shared, not
	 * copied, and preset_id and groups are not carried over.
	 */
	@Override
	public Indicator getGameModel(String presetTitle) {
		return new Indicator(goal_type, goal_value, goal_value, getProximity(), start, getBrightness(), blinking, sound, timeout, delay, sensitivity, getRoundsSet(), getRestTime(), scan_to_start, colors, colors2, presetTitle);
	}

	/**
	 * Adds preset_id and groups on top of the settings constructor.
	 */
	public IndicatorParameters(long preset_id, String goal_type, int goal_value, String proximity, String start, String brightness, String blinking, String sound, String timeout, String delay, String sensitivity, int rounds_set, int rest_time, boolean scan_to_start, List<String> colors, List<String> colors2, List<GroupMacs> groups) {
		this(goal_type, goal_value, proximity, start, brightness, blinking, sound, timeout, delay, sensitivity, rounds_set, rest_time, scan_to_start, colors, colors2);
		this.preset_id = preset_id;
		this.groups = groups;
	}
}
