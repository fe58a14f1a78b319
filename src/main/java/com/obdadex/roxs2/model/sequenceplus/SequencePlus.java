/*
 * Game model for the sequence game, carrying its whole parameter set as public fields: goal type,
 * counts and timing ints, start flags, and device condition strings. The first constructor copies
 * each argument into the field of the same name. The second also sets the inherited presetTitle.
 * getTapSensitivity exposes the sensitivity string, and toString prints presetTitle with every
 * field.
 */
package com.obdadex.roxs2.model.sequenceplus;

import com.obdadex.roxs2.model.game.GameModel;

public class SequencePlus extends GameModel {

    private static final long serialVersionUID = -721203512915661411L;

    /**
     * TIME holds "duration" and CYCLES holds "circle", so compare against these values, not the
     * constant names.
     */
    public static final String TAPS = "taps";
    public static final String TIME = "duration";
    public static final String CYCLES = "circle";
    public static final String MISSES = "misses";

    //games parameters
    public String type;
    public int circle;
    /**
     * Counts and times are ints, while timeout, delay and sensitivity are kept as strings.
     */
    public int taps, misses, mins, rest_time, rounds_set;
    public boolean random_start, scanToStart;
    public String startCondition, proximity, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity;

    /**
     * The arguments take rounds_set before rest_time, the reverse of their field declaration
     * order. Because both are ints, a swap compiles without error, so match arguments by name when
     * calling.
     */
    public SequencePlus(String type, int circle, int taps, int misses, int mins, String startCondition, String proximity, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String sensitivity, int rounds_set, int rest_time, boolean random_start, boolean scanToStart) {
        this.type = type;
        this.circle = circle;
        this.taps = taps;
        this.misses = misses;
        this.mins = mins;
        this.startCondition = startCondition;
        this.proximity = proximity;
        this.brightnessCondition = brightnessCondition;
        this.blinkingCondition = blinkingCondition;
        this.soundCondition = soundCondition;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
        this.random_start = random_start;
        this.scanToStart = scanToStart;
    }

    public SequencePlus(String type, int circle, int taps, int misses, int mins, String startCondition, String proximity, String brightnessCondition, String blinkingCondition, String soundCondition, String timeout, String delay, String sensitivity, int rounds_set, int rest_time, boolean random_start, boolean scanToStart, String presetTitle) {
        // Delegates all shared fields and then sets presetTitle. With the shorter constructor,
        // this class leaves presetTitle unassigned.
        this(type, circle, taps, misses, mins, startCondition, proximity, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, rounds_set, rest_time, random_start, scanToStart);
        this.presetTitle = presetTitle;
    }

    @Override
    public String getTapSensitivity() {
        // Returns the sensitivity string as passed in, including null.
        return sensitivity;
    }

    @Override
    public String toString() {
        return "SequencePlus{" +
                "presetTitle='" + presetTitle + '\'' +
                ", type='" + type + '\'' +
                ", circle=" + circle +
                ", taps=" + taps +
                ", misses=" + misses +
                ", mins=" + mins +
                ", startCondition='" + startCondition + '\'' +
                ", proximity='" + proximity + '\'' +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", blinkingCondition='" + blinkingCondition + '\'' +
                ", soundCondition='" + soundCondition + '\'' +
                ", timeout='" + timeout + '\'' +
                ", delay='" + delay + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", rounds_set=" + rounds_set +
                ", rest_time=" + rest_time +
                ", random_start=" + random_start +
                ", scanToStart=" + scanToStart +
                '}';
    }
}
