/*
 * Holds one LED-program game configuration as a GameModel subclass. It stores a goal type with tap
 * and minute targets, and keeps the start, brightness, blinking, timeout, delay, sensitivity and
 * proximity settings as strings. It also holds a round count, a rest time and two switches.
 * LedProgramParameters.getGameModel builds it from preset parameters, passing the same goal value
 * as both taps and mins and the title as presetTitle. The tap-sensitivity override lets code that
 * only sees a GameModel read this program's sensitivity string.
 */
package com.obdadex.roxs2.model.ledprogram;

import com.obdadex.roxs2.model.game.GameModel;

public class LedProgram extends GameModel {

    /**
     * String keys exposed for other code; nothing in this class reads them.
     */
    public static final String RIGHTS = "rights";
    public static final String WRONGS = "wrongs";
    public static final String TAPS = "taps";
    public static final String TIME = "time";

    private static final long serialVersionUID = -6563896702616912948L;

    public String type;
    public int taps;
    public int mins;
    public String proximity;
    public String startCondition;
    public String brightnessCondition;
    public String blinkingCondition;
    public String timeout;
    public String delay;
    public String sensitivity;
    public String distractionSound;
    /**
     * Filled from the constructor's rounds argument; getGameModel passes getRoundsSet() here.
     */
    public int rounds_set;
    /**
     * Filled from the constructor's minutesRest argument; getGameModel passes getRestTime() here.
     */
    public int rest_time;
    public boolean scanToStart;
    public boolean deactivateAll;

    @Override
    public String getTapSensitivity() {
        return sensitivity;
    }

    /**
     * Arguments are positional, and their order differs from the field order. distractionSound
     * comes before timeout, delay and sensitivity, and deactivateAll comes before rounds. Swapping
     * two String arguments still compiles but puts settings in the wrong fields.
     */
    public LedProgram(String type, int taps, int mins, String proximity,
                      String startCondition, String brightnessCondition, String blinkingCondition,
                      String distractionSound, String timeout, String delay, String sensitivity, boolean deactivateAll, int rounds, int minutesRest, boolean scanToStart) {
        this.type = type;
        this.taps = taps;
        this.mins = mins;
        this.proximity = proximity;
        this.startCondition = startCondition;
        this.brightnessCondition = brightnessCondition;
        this.blinkingCondition = blinkingCondition;
        this.distractionSound = distractionSound;
        this.timeout = timeout;
        this.delay = delay;
        this.sensitivity = sensitivity;
        this.deactivateAll = deactivateAll;
        this.rounds_set = rounds;
        this.rest_time = minutesRest;
        this.scanToStart = scanToStart;
    }

    /**
     * Runs the full constructor first, then stores presetTitle, a field inherited from GameModel,
     * so every other field is set the same way as in the shorter form.
     */
    public LedProgram(String type, int taps, int mins, String proximity,
                      String startCondition, String brightnessCondition, String blinkingCondition,
                      String distractionSound, String timeout, String delay, String sensitivity, boolean deactivateAll, int rounds, int minutesRest, boolean scanToStart, String presetTitle) {
        this(type, taps, mins, proximity, startCondition, brightnessCondition, blinkingCondition, distractionSound, timeout, delay, sensitivity, deactivateAll, rounds, minutesRest, scanToStart);
        this.presetTitle = presetTitle;
    }

    @Override
    public String toString() {
        // String settings are printed in quotes, except proximity, which is printed bare.
        return "LedProgram{" +
                "type='" + type + '\'' +
                ", taps=" + taps +
                ", mins=" + mins +
                ", proximity=" + proximity +
                ", startCondition='" + startCondition + '\'' +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", blinkingCondition='" + blinkingCondition + '\'' +
                ", distractionSound='" + distractionSound + '\'' +
                ", timeout='" + timeout + '\'' +
                ", delay='" + delay + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", deactivateAll=" + deactivateAll +
                ", rounds_set=" + rounds_set +
                ", rest_time=" + rest_time +
                ", scanToStart=" + scanToStart +
                ", presetTitle='" + presetTitle + '\'' +
                '}';
    }
}
