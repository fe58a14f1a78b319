/*
 * A GameModel that holds one indicator game's settings as public fields, filled in by
 * constructors. IndicatorParameters.getGameModel builds it with the getters' defaults already
 * applied. getTapSensitivity exposes the sensitivity string through the GameModel contract.
 * toString prints every field, including presetTitle, which is inherited from GameModel.
 */
package com.obdadex.roxs2.model.indicator;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public class Indicator extends GameModel {

	private static final long serialVersionUID = -6599531360693564977L;
	public static final String TAPS = "cycles";
	public static final String MINS = "duration";
	public String type;
	/**
	 * IndicatorParameters.getGameModel fills taps and mins from the same goal_value, so both hold
	 * the same number.
	 */
	public int taps;
	public int mins;
	public String proximity;
	public String startCondition;
	public String brightnessCondition;
	public String blinkingCondition;
	public String soundCondition;
	public String timeout;
	public String delay;
	public String sensitivity;
	public int rounds_set;
	public int rest_time;
	public boolean scanToStart;
	public List<String> colors;
	public List<String> colors2;

	/**
	 * Fields are stored as passed, with no null checks or defaults. The two lists are held by
	 * reference, so later changes to the caller's lists also show here. presetTitle is not set by
	 * this constructor.
	 */
	public Indicator(String type, int taps, int mins, String proximity, String startCondition, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String sensitivity, int rounds_set, int rest_time, boolean scanToStart, List<String> colors, List<String> colors2) {
		this.type = type;
		this.taps = taps;
		this.mins = mins;
		this.proximity = proximity;
		this.startCondition = startCondition;
		this.brightnessCondition = brightnessCondition;
		this.blinkingCondition = blinkingCondition;
		this.soundCondition = soundCondition;
		this.timeout = timeout;
		this.delay = delay;
		this.sensitivity = sensitivity;
		this.rounds_set = rounds_set;
		this.rest_time = rest_time;
		this.colors = colors;
		this.colors2 = colors2;
		this.scanToStart = scanToStart;
	}

	@Override
	public String getTapSensitivity() {
		return sensitivity;
	}

	@Override
	public String toString() {
		return "Indicator{" +
				"presetTitle='" + presetTitle + '\'' +
				", type='" + type + '\'' +
				", taps=" + taps +
				", mins=" + mins +
				", proximity='" + proximity + '\'' +
				", startCondition='" + startCondition + '\'' +
				", brightnessCondition='" + brightnessCondition + '\'' +
				", blinkingCondition='" + blinkingCondition + '\'' +
				", soundCondition='" + soundCondition + '\'' +
				", timeout='" + timeout + '\'' +
				", delay='" + delay + '\'' +
				", sensitivity='" + sensitivity + '\'' +
				", rounds_set=" + rounds_set +
				", rest_time=" + rest_time +
				", scanToStart=" + scanToStart +
				", colors=" + colors +
				", colors2=" + colors2 +
				'}';
	}

	/**
	 * Delegates every setting to the first constructor. It then sets the inherited presetTitle,
	 * which the first constructor leaves untouched.
	 */
	public Indicator(String type, int taps, int mins, String proximity, String startCondition, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String sensitivity, int rounds_set, int rest_time, boolean scanToStart, List<String> colors, List<String> colors2, String presetTitle) {
		this(type, taps, mins, proximity, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, rounds_set, rest_time, scanToStart, colors, colors2);
		this.presetTitle = presetTitle;
	}
}
