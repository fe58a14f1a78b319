/*
 * Event value for one group's indicator-game result in a round. It holds tap and miss counts,
 * elapsed time, average reaction time, the round number and an sn string, all copied unchanged
 * from the constructor arguments.
 */
package com.obdadex.roxs2.model.game;

public class GameEventIndicatorResult extends AbsGameEventValue {
    public int group_id;
    public int taps;
    public int misses;
    public long time;
    public long avg_reaction_time;
    public int round;
    public String sn;

    public GameEventIndicatorResult(int group_id, int taps, int misses, long time, long avg_reaction_time, int round, String sn) {
        this.group_id = group_id;
        this.taps = taps;
        this.misses = misses;
        this.time = time;
        this.avg_reaction_time = avg_reaction_time;
        this.round = round;
        this.sn = sn;
    }
}
