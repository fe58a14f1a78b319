/*
 * Event value for one group's LED-program result in a round. It separates right taps from wrong
 * taps and also holds misses, time, average reaction time, the round number and an sn string.
 * Every field is copied unchanged from the constructor.
 */
package com.obdadex.roxs2.model.game;

public class GameEventLedProgramResult extends AbsGameEventValue {
    public int group_id;
    public int right_taps;
    public int wrong_taps;
    public int misses;
    public long time;
    public long avg_reaction_time;
    public int round;
    public String sn;

    public GameEventLedProgramResult(int group_id, int right_taps, int wrong_taps, int misses, long time, long avg_reaction_time, int round, String sn) {
        this.group_id = group_id;
        this.right_taps = right_taps;
        this.wrong_taps = wrong_taps;
        this.misses = misses;
        this.time = time;
        this.avg_reaction_time = avg_reaction_time;
        this.round = round;
        this.sn = sn;
    }
}
