/*
 * Event value for one group's target-practice result. It holds score, taps, misses and time, plus
 * a shown total and a tapped count for each of the three channels named by the r_, g_ and b_
 * prefixes, each copied unchanged.
 */
package com.obdadex.roxs2.model.game;

public class GameEventTargetPracticeResult extends AbsGameEventValue {
    public int group_id;
    public int score;
    public int taps;
    public int misses;
    public long time;
    public int r_total;
    public int r_taps;
    public int g_total;
    public int g_taps;
    public int b_total;
    public int b_taps;

    public GameEventTargetPracticeResult(int group_id, int score, int taps, int misses, long time, int r_total, int r_taps,
                                         int g_total, int g_taps, int b_total, int b_taps) {
        this.group_id = group_id;
        this.score = score;
        this.taps = taps;
        this.misses = misses;
        this.time = time;
        this.r_total = r_total;
        this.r_taps = r_taps;
        this.g_total = g_total;
        this.g_taps = g_taps;
        this.b_total = b_total;
        this.b_taps = b_taps;
    }
}
