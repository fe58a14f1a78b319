/*
 * Event value for one group's OpenReact3 result in a round. It holds taps, misses, time, average
 * reaction time, the round number and an sn string. The longer constructor chains to the shorter
 * one and then adds exercise fields.
 */
package com.obdadex.roxs2.model.game;

public class GameEventOpenReact3Result extends AbsGameEventValue {
    public int group_id;
    public int taps;
    public int misses;
    public long time;
    public long avg_reaction_time;
    public int round;
    public String sn;

    /**
     * Exercise fields keep their defaults, null and 0, when the short constructor is used.
     */
    public String exercise_uid;
    public int exercise_level;
    public int exercise_round;
    public int exercise_roxs_num;

    /**
     * These two fields are boxed Integers that no constructor sets. They stay null unless assigned
     * directly.
     */
    public Integer athlete_id;
    public Integer player_id;

    public GameEventOpenReact3Result(int group_id, int taps, int misses, long time, long avg_reaction_time, int round, String sn) {
        this.group_id = group_id;
        this.taps = taps;
        this.misses = misses;
        this.time = time;
        this.avg_reaction_time = avg_reaction_time;
        this.round = round;
        this.sn = sn;
    }

    public GameEventOpenReact3Result(int group_id, int taps, int misses, long time, long avg_reaction_time, int round, String sn,
                                     String exercise_uid, int exercise_level, int exercise_round, int exercise_roxs_num) {
        // Chaining first means the shared result fields are set exactly as the short constructor
        // sets them.
        this(group_id, taps, misses, time, avg_reaction_time, round, sn);
        this.exercise_uid = exercise_uid;
        this.exercise_level = exercise_level;
        this.exercise_round = exercise_round;
        this.exercise_roxs_num = exercise_roxs_num;
    }
}
