/*
 * A GameModel holding one shooter run's settings: round count, delay between shots, timeout,
 * brightness condition and colour list. ShooterParameters.getGameModel builds it through the
 * six-argument constructor. That constructor chains to the five-argument one and then sets the
 * inherited presetTitle.
 */
package com.obdadex.roxs2.model.shooter;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public class Shooter extends GameModel {

    private static final long serialVersionUID = 2957372692215902413L;

    /**
     * 發射間隔
     */
    public double delay;

    /**
     * 發射次數
     */
    public int rounds;

    /**
     * 等待時間
     */
    public double timeout;

    public String brightnessCondition;

    public List<String> colors;

    public Shooter(int rounds, double delay, double timeout, String brightnessCondition, List<String> colors) {
        this.rounds = rounds;
        this.delay = delay;
        this.timeout = timeout;
        this.brightnessCondition = brightnessCondition;
        // The list reference is stored as passed, so later changes to the caller's list show here.
        this.colors = colors;
    }

    public Shooter(int rounds, double delay, double timeout, String brightnessCondition, List<String> colors, String presetTitle) {
        // Chaining keeps the five shared assignments in one place, and only presetTitle is added.
        this(rounds, delay, timeout, brightnessCondition, colors);
        this.presetTitle = presetTitle;
    }

    @Override
    public String getTapSensitivity() {
        // Returns null, as this model supplies no tap sensitivity value.
        return null;
    }

    @Override
    public String toString() {
        return "Shooter{" +
                "presetTitle='" + presetTitle + '\'' +
                ", rounds=" + rounds +
                ", delay=" + delay +
                ", timeout=" + timeout +
                ", brightnessCondition='" + brightnessCondition + '\'' +
                ", colors=" + colors +
                '}';
    }
}
