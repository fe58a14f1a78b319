/*
 * Record of one played workout or session, sent as a DataItem inside a DataCollection. The
 * constructor sets timing, set progress, percentage and the tap counts. It leaves preset and macs
 * null and fictitious_athlete_id at 0 until they are set afterwards.
 */
package com.obdadex.roxs2.model.datacollection;

import java.util.List;

public class WorkoutPlayed implements DataItem {
    public long start_ts;
    public long end_ts;
    public long total_time;
    public String session_uid;
    public String session_name;
    public int end_set;
    public int total_set;
    public float percentage;
    public String finish_type;
    public String preset;

    public List<String> macs;

    /**
     * session_id, session_type and the three counts are final, so only the constructor can set
     * them.
     */
    private final int session_id;

    private int fictitious_athlete_id;

    private final String session_type;
    private final int taps;
    private final int misses;
    private final int drops;

    /**
     * @param isWorkout workout 为true
     * @param session_id id
     * @param taps 拍中
     * @param misses 错过
     * @param drops 平衡
     */
    public WorkoutPlayed(long start_ts, long end_ts, long total_time, String session_uid, String session_name, int end_set, int total_set, float percentage, String finish_type, boolean isWorkout, int session_id, int taps, int misses, int drops) {
        this.start_ts = start_ts;
        this.end_ts = end_ts;
        this.total_time = total_time;
        this.session_uid = session_uid;
        this.session_name = session_name;
        this.end_set = end_set;
        this.total_set = total_set;
        this.percentage = percentage;
        this.finish_type = finish_type;

        // The boolean is kept only as a label: true stores "WORKOUT", false stores "SESSION".
        this.session_type = isWorkout ? "WORKOUT" : "SESSION";
        this.session_id = session_id;
        this.taps = taps;
        this.misses = misses;
        this.drops = drops;
    }

    /**
     * The only way to set this private field, which has no getter; call it after construction when
     * a virtual athlete applies.
     */
    public void setFictitiousAthleteId(int fictitious_athlete_id) {
        this.fictitious_athlete_id = fictitious_athlete_id;
    }
}
