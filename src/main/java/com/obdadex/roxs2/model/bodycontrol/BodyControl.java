/*
 * Holds the settings for one body control game run. type selects one of the MINS, TAPS or BALANCE
 * modes, whose stored strings are "time", "taps" and "drops"; the taps, mins and drops counts sit
 * alongside it. The remaining fields carry round, rest, start, brightness, blink, sound, timing,
 * sensitivity, proximity and colour settings. The longer constructor also sets the inherited
 * preset title.
 */
package com.obdadex.roxs2.model.bodycontrol;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public class BodyControl extends GameModel {
    /**
     * The stored value is "time" even though the constant is named MINS, so compare type against
     * these constants rather than their names.
     */
    public static final String MINS = "time";
    public static final String TAPS = "taps";
    /**
     * BALANCE is stored as "drops", the same word as the drops field name.
     */
    public static final String BALANCE = "drops";
    private static final long serialVersionUID = -387082266022873188L;

    // TAPS || MINS || BALANCE
    public String type;
    // 拍
    public int taps;
    // 分
    public int mins;
    // 掉落
    public int drops;

    public int rounds_set;

    public int rest_time;
    // 开始时间条件
    public String startCondition;
    // 亮度
    public String brightnessCondition;
    // 闪烁条件
    public String blinkingCondition;
    // 声音条件
    public String soundCondition;

    /**
     * timeout and delay are strings here, while rounds_set and rest_time are ints.
     */
    public String timeout;
    // Round delay
    public String delay;
    // 平衡级别
    public String balanceLevel;
    // 点击敏感度
    public String tapSensitivity;
    // 激光接近程度
    public String proximity;
    // 颜色
    public List<String> colors;

    /**
     * Every argument is stored as given, with no defaults filled in, and colors keeps the caller's
     * list reference.
     */
    public BodyControl(String type, int taps, int mins, int drops, int rounds_set, int rest_time, String startCondition, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String balanceLevel, String tapSensitivity, String proximity, List<String> colors) {
        this.type = type;
        this.taps = taps;
        this.mins = mins;
        this.drops = drops;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
        this.startCondition = startCondition;
        this.brightnessCondition = brightnessCondition;
        this.blinkingCondition = blinkingCondition;
        this.soundCondition = soundCondition;
        this.timeout = timeout;
        this.delay = delay;
        this.balanceLevel = balanceLevel;
        this.tapSensitivity = tapSensitivity;
        this.proximity = proximity;
        this.colors = colors;
    }

    public BodyControl(String type, int taps, int mins, int drops, int rounds_set, int rest_time, String startCondition, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String balanceLevel, String tapSensitivity, String proximity, List<String> colors, String presetTitle) {
        this(type, taps, mins, drops, rounds_set, rest_time, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, balanceLevel, tapSensitivity, proximity, colors);
        this.presetTitle = presetTitle;
    }

    @Override
    public String getTapSensitivity() {
        // Returns the configured sensitivity, unlike BallPassing, which returns null.
        return tapSensitivity;
    }

    @Override
    public String toString() {
        // Prints every field, including presetTitle from the parent model.
        return "BodyControl{" +
                "type='" + type + '\'' +
                ", taps=" + taps +
                ", mins=" + mins +
                ", drops=" + drops +
                ", rounds_set=" + rounds_set +
                ", rest_time=" + rest_time +
                ", startCondition='" + startCondition + '\'' +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", blinkingCondition='" + blinkingCondition + '\'' +
                ", soundCondition='" + soundCondition + '\'' +
                ", timeout='" + timeout + '\'' +
                ", delay='" + delay + '\'' +
                ", balanceLevel='" + balanceLevel + '\'' +
                ", tapSensitivity='" + tapSensitivity + '\'' +
                ", proximity='" + proximity + '\'' +
                ", colors=" + colors +
                ", presetTitle='" + presetTitle + '\'' +
                '}';
    }
}
