/*
 * Game model for an OpenReact3 game, carrying goal, light, sound, timing and round settings as
 * public fields. OpenReact3Parameters.getGameModel builds it through the longer constructor, which
 * also sets the inherited presetTitle.
 */
package com.obdadex.roxs2.model.openreact3;

import app.task2.TextJoins;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public class OpenReact3 extends GameModel {
    private static final long serialVersionUID = 6713303153391657134L;

    /**
     * String constants whose names differ from their texts, for instance TAPS holds "cycles" and
     * TIME holds "duration".
     */
    public static final String SEPARATOR = "_";
    public static final String TAPS = "cycles";
    public static final String MISSES = "misses";
    public static final String TIME_MISSES = "time/misses";
    public static final String TIME = "duration";

    public String type;
    /**
     * time, taps and misses receive the same parsed number when built by
     * OpenReact3Parameters.getGameModel, while the raw goal text is kept in timeMisses.
     */
    public int time;
    public int taps;
    public int misses;
    public String timeMisses;
    /**
     * Already defaulted to "Normal_15" when built through getGameModel, as brightnessCondition is
     * to "Mid".
     */
    public String proximity;
    public String startCondition;
    public String brightnessCondition;
    public String blinkingCondition;
    public String soundCondition;
    public String timeout;
    public String delay;
    public String sensitivity;
    public boolean roxRandomEnable; //随机灯
    public int roxsNum;
    public int rounds_set; //总轮数
    public int rest_time; //休息时间
    public boolean scanToStart;
    /**
     * The list reference is stored as passed, not copied.
     */
    public List<String> colors;

    /**
     * Assigns every field one to one; no value is range-checked here.
     */
    public OpenReact3(String type, int time, int taps, int misses, String timeMisses, String proximity, String startCondition, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String sensitivity, int roxsNum, int rounds_set, int rest_time, boolean roxRandomEnable, boolean scanToStart, List<String> colors) {
        this.type = type;
        this.time = time;
        this.taps = taps;
        this.misses = misses;
        this.timeMisses = timeMisses;
        this.proximity = proximity;
        this.startCondition = startCondition;
        this.brightnessCondition = brightnessCondition;
        this.blinkingCondition = blinkingCondition;
        this.soundCondition = soundCondition;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.roxsNum = roxsNum;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
        this.roxRandomEnable = roxRandomEnable;
        this.scanToStart = scanToStart;
        this.colors = colors;
    }

    /**
     * Same as the first constructor, then sets presetTitle inherited from GameModel.
     */
    public OpenReact3(String type, int time, int taps, int misses, String timeMisses, String proximity, String startCondition, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String sensitivity, int roxsNum, int rounds_set, int rest_time, boolean roxRandomEnable, boolean scanToStart, List<String> colors, String presetTitle) {
        this(type, time, taps, misses, timeMisses, proximity, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, roxsNum, rounds_set, rest_time, roxRandomEnable, scanToStart, colors);
        this.presetTitle = presetTitle;
    }

    /**
     * Returns the sensitivity text unchanged as the tap sensitivity GameModel asks for.
     */
    @Override
    public String getTapSensitivity() {
        return sensitivity;
    }

    /**
     * Includes presetTitle last; TextJoins.appendAndBuild appends it with the closing quote and
     * brace.
     */
    @Override
    public String toString() {
        return TextJoins.appendAndBuild(new StringBuilder("OpenReact3{type='").append(type).append('\'')
                .append(", time=").append(time)
                .append(", taps=").append(taps)
                .append(", misses=").append(misses)
                .append(", timeMisses='").append(timeMisses).append('\'')
                .append(", proximity='").append(proximity).append('\'')
                .append(", startCondition='").append(startCondition).append('\'')
                .append(", brightnessCondition='").append(brightnessCondition).append('\'')
                .append(", blinkingCondition='").append(blinkingCondition).append('\'')
                .append(", soundCondition='").append(soundCondition).append('\'')
                .append(", timeout='").append(timeout).append('\'')
                .append(", delay='").append(delay).append('\'')
                .append(", sensitivity='").append(sensitivity).append('\'')
                .append(", roxsNum=").append(roxsNum)
                .append(", rounds_set=").append(rounds_set)
                .append(", rest_time=").append(rest_time)
                .append(", roxRandomEnable=").append(roxRandomEnable)
                .append(", scanToStart=").append(scanToStart)
                .append(", colors=").append(colors)
                .append(", presetTitle='"), presetTitle, "'}");
    }
}
