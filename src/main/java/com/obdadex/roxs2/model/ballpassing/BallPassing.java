/*
 * Holds the settings for one ball passing run: the round count, the wait after a light comes on,
 * the brightness and the colour list. The longer constructor also sets the preset title. Tap
 * sensitivity does not apply to this game.
 */
package com.obdadex.roxs2.model.ballpassing;

import com.obdadex.roxs2.model.game.GameModel;

import java.util.List;

public class BallPassing extends GameModel {
    private static final long serialVersionUID = 5204445337723187751L;
    // 回合数
    public int rounds;
    // 灯亮之后的等待时间
    public int blinkingTime;
    // 亮度
    public String brightnessCondition;
    // 颜色
    public List<String> colors;

    public BallPassing(int rounds, int blinkingTime, String brightnessCondition, List<String> colors) {
        this.rounds = rounds;
        this.blinkingTime = blinkingTime;
        this.brightnessCondition = brightnessCondition;
        this.colors = colors;
    }

    public BallPassing(int rounds, int blinkingTime, String brightnessCondition, List<String> colors, String presetTitle) {
        this(rounds, blinkingTime, brightnessCondition, colors);
        this.presetTitle = presetTitle;
    }

    @Override
    public String getTapSensitivity() {
        // This model has no tap sensitivity, so callers of getTapSensitivity get null here and
        // must handle it.
        return null;
    }

    @Override
    public String toString() {
        // brightnessCondition is left out of this string.
        return "BallPassing{" +
                "rounds=" + rounds +
                ", blinkingTime=" + blinkingTime +
                ", colors=" + colors +
                ", presetTitle='" + presetTitle + '\'' +
                '}';
    }
}
