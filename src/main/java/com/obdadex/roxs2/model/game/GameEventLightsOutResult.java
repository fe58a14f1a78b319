/*
 * Event value for one group's lights-out result in a round. It holds taps, time, average reaction
 * time, the round number and an sn string, and has no miss count.
 */
package com.obdadex.roxs2.model.game;

public class GameEventLightsOutResult extends AbsGameEventValue {
    public int group_id;
    public int taps;
    public long time;
    public long avg_reaction_time;
    public int round;
    public String sn;

    public GameEventLightsOutResult(int group_id, int taps, long time, long avg_reaction_time, int round, String sn) {
        this.group_id = group_id;
        this.taps = taps;
        this.time = time;
        this.avg_reaction_time = avg_reaction_time;
        this.round = round;
        this.sn = sn;
    }
}
