/*
 * Game settings model for a Lights Out Plus session, carried as a GameModel and built from the
 * preset parameters. It stores rounds, rounds_set, rest_time, the text settings for proximity,
 * start, brightness and sensitivity, and the scanToStart flag.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import com.obdadex.roxs2.model.game.GameModel;

public class LightsOutPlus extends GameModel {
    private static final long serialVersionUID = 1739897054172064704L;

    public int rounds;
    public int rounds_set;
    public int rest_time;
    public String proximity;
    public String startCondition;
    public String brightnessCondition;
    public String sensitivity;
    public boolean scanToStart;

    /**
     * Leaves the inherited presetTitle unset; the nine-argument constructor below chains here and
     * then fills it.
     */
    public LightsOutPlus(int rounds, int rounds_set, int rest_time, String proximity, String startCondition,
                         String brightnessCondition, String sensitivity, boolean scanToStart) {
        this.rounds = rounds;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
        this.proximity = proximity;
        this.startCondition = startCondition;
        this.brightnessCondition = brightnessCondition;
        this.sensitivity = sensitivity;
        this.scanToStart = scanToStart;
    }

    /**
     * Hands the stored sensitivity string to callers that ask the GameModel for its tap
     * sensitivity.
     */
    @Override
    public String getTapSensitivity() {
        return sensitivity;
    }

    @Override
    public String toString() {
        return "LightsOutPlus{" +
                "rounds=" + rounds +
                ", rounds_set=" + rounds_set +
                ", rest_time=" + rest_time +
                ", proximity=" + proximity +
                ", startCondition='" + startCondition + '\'' +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", scanToStart=" + scanToStart +
                ", presetTitle='" + presetTitle + '\'' +
                '}';
    }

    /**
     * Delegates every setting to the eight-argument constructor so the two stay in step, then sets
     * the inherited presetTitle.
     */
    public LightsOutPlus(int rounds, int rounds_set, int rest_time, String proximity, String startCondition,
                         String brightnessCondition, String sensitivity, boolean scanToStart, String presetTitle) {
        this(rounds, rounds_set, rest_time, proximity, startCondition, brightnessCondition, sensitivity,
                scanToStart);
        this.presetTitle = presetTitle;
    }
}
