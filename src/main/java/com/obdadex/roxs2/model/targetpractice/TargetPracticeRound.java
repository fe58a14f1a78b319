/*
 * Per-round counters: addTarget in TargetPracticeGameGroup bumps a color's target count when a
 * device lights that color, and addTaps bumps its tap count when that device is tapped.
 */
package com.obdadex.roxs2.model.targetpractice;

import java.io.Serializable;

/**
 * targetpractice游戏
 */
public class TargetPracticeRound implements Serializable {

    private static final long serialVersionUID = 2771381185611030220L;
    /** 本轮我点了红色骰子几次 */
    public int tapsRed;
    /** 本轮我点了绿色骰子几次 */
    public int tapsGreen;
    /** 本轮我点了蓝色骰子几次 */
    public int tapsBlue;

    /** 本轮出了几次红色的骰子 */
    public int targetRed;
    /** 本轮出了几次绿色的骰子 */
    public int targetGreen;
    /** 本轮出了几次蓝色的骰子 */
    public int targetBlue;

    /** 本轮所用总时长 */
    public long totalTime;
}
