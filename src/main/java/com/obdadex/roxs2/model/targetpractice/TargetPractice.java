/*
 * Carries one target-practice game configuration as a GameModel: the time, round count and rest
 * time, plus string settings for start, brightness, tap sensitivity, sound, blinking and
 * proximity. TargetPracticeParameters.getGameModel builds it through the ten-argument constructor
 * and passes defaults for empty brightness and proximity, so instances made that way also carry a
 * preset title.
 */
package com.obdadex.roxs2.model.targetpractice;

import com.obdadex.roxs2.model.game.GameModel;

public class TargetPractice extends GameModel {
    private static final long serialVersionUID = 556996339444928612L;

    public int time;
    public int rounds_set;
    public int rest_time;
    public String startCondition;
    public String brightnessCondition;
    public String tapSensitivity;
    public String soundCondition;
    public String blinkingCondition;
    public String proximity;

    public TargetPractice(int time, int rounds_set, int rest_time, String startCondition, String brightnessCondition, String tapSensitivity, String soundCondition, String blinkingCondition, String proximity) {
        this.time = time;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
        this.startCondition = startCondition;
        this.brightnessCondition = brightnessCondition;
        this.tapSensitivity = tapSensitivity;
        this.soundCondition = soundCondition;
        this.blinkingCondition = blinkingCondition;
        this.proximity = proximity;
    }

    /**
     * Delegates every setting to the nine-argument constructor first, then sets the inherited
     * presetTitle, which the shorter constructor leaves untouched.
     */
    public TargetPractice(int time, int rounds_set, int rest_time, String startCondition, String brightnessCondition, String tapSensitivity, String soundCondition, String blinkingCondition, String proximity, String presetTitle) {
        this(time, rounds_set, rest_time, startCondition, brightnessCondition, tapSensitivity, soundCondition, blinkingCondition, proximity);
        this.presetTitle = presetTitle;
    }

    /**
     * Overrides the GameModel accessor so callers working with the base type read this game's tap
     * sensitivity string.
     */
    @Override
    public String getTapSensitivity() {
        return tapSensitivity;
    }

    /**
     * Lists every field, including the inherited presetTitle; strings appear in quotes, and a null
     * one shows as null.
     */
    @Override
    public String toString() {
        return "TargetPractice{" +
                "time=" + time +
                ", rounds_set=" + rounds_set +
                ", rest_time=" + rest_time +
                ", startCondition='" + startCondition + '\'' +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", tapSensitivity='" + tapSensitivity + '\'' +
                ", soundCondition='" + soundCondition + '\'' +
                ", blinkingCondition='" + blinkingCondition + '\'' +
                ", proximity='" + proximity + '\'' +
                ", presetTitle='" + presetTitle + '\'' +
                '}';
    }
}
