/*
 * Holds one competition's settings as flat public fields. CompetitionParameters.getGameModel
 * builds it through the longer constructor, passing its goal_value as both taps and mins and
 * adding the preset title. The shorter constructor only copies its arguments. The longer one
 * chains to it and then sets presetTitle, a field inherited from GameModel. Condition, timing and
 * sensitivity settings stay as the strings they were given.
 */
package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.model.game.GameModel;

public class Competition extends GameModel {
    private static final long serialVersionUID = -1223660632628196686L;
    public static final String TAPS = "cycles";
    public static final String MINS = "duration";

    /**
     * Copied from CompetitionParameters.goal_type when built through getGameModel.
     */
    public String type;
    /**
     * Filled from the same goal_value as mins when built through getGameModel, so a goal_value of
     * 30 gives taps 30 and mins 30.
     */
    public int taps; // 次数
    public int mins; // 分钟
    public String proximity;
    public String startCondition; // 开始条件
    public String brightnessCondition;
    public String blinkingCondition;
    public String soundCondition;
    /**
     * Timeout, delay and sensitivity are kept as raw strings; nothing in this class parses them.
     */
    public String timeout;
    public String delay;
    public String sensitivity;
    public boolean deactivate_all;
    public boolean multi_rox;
    public boolean beats_all;
    /**
     * rounds_set and rest_time come from the parameters' getRoundsSet and getRestTime in
     * getGameModel.
     */
    public int rounds_set; // 轮
    public int rest_time; // 休息

    public Competition(String type, int taps, int mins, String proximity, String startCondition, String brightnessCondition, String blinkingCondition,
                       String soundCondition, String timeout, String delay, String sensitivity, boolean deactivate_all, boolean multi_rox,
                       boolean beats_all, int rounds_set, int rest_time) {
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
        this.deactivate_all = deactivate_all;
        this.multi_rox = multi_rox;
        this.beats_all = beats_all;
        this.rounds_set = rounds_set;
        this.rest_time = rest_time;
    }

    /**
     * Answers the GameModel query with the sensitivity string unchanged, which is null if null was
     * passed in.
     */
    @Override
    public String getTapSensitivity() {
        return sensitivity;
    }

    @Override
    public String toString() {
        // Lists every setting plus presetTitle, which stays at its inherited value when the
        // shorter constructor was used.
        return "Competition{" +
                "type='" + type + '\'' +
                ", taps=" + taps +
                ", mins=" + mins +
                ", proximity=" + proximity +
                ", startCondition='" + startCondition + '\'' +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", blinkingCondition='" + blinkingCondition + '\'' +
                ", soundCondition='" + soundCondition + '\'' +
                ", timeout='" + timeout + '\'' +
                ", delay='" + delay + '\'' +
                ", sensitivity='" + sensitivity + '\'' +
                ", deactivate_all=" + deactivate_all +
                ", multi_rox=" + multi_rox +
                ", beats_all=" + beats_all +
                ", rounds_set=" + rounds_set +
                ", rest_time=" + rest_time +
                ", presetTitle='" + presetTitle + '\'' +
                '}';
    }

    public Competition(String type, int taps, int mins, String proximity, String startCondition, String brightnessCondition, String blinkingCondition,
                       String soundCondition, String timeout, String delay, String sensitivity, boolean deactivate_all, boolean multi_rox,
                       boolean beats_all, int rounds_set, int rest_time, String presetTitle) {
        // Chains first so every setting is copied before presetTitle is set, since the shorter
        // constructor takes no title.
        this(type, taps, mins, proximity, startCondition, brightnessCondition, blinkingCondition, soundCondition, timeout, delay, sensitivity, deactivate_all,
                multi_rox, beats_all, rounds_set, rest_time);
        this.presetTitle = presetTitle;
    }

}
