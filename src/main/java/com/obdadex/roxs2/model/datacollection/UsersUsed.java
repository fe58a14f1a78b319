/*
 * Record of one game use, sent as a DataItem inside a DataCollection, holding the game, timing,
 * finish type, preset and video identifiers.
 */
package com.obdadex.roxs2.model.datacollection;

public class UsersUsed implements DataItem {
    public int game_id;
    public long start_ts;
    public long end_ts;
    public String finish_type;
    public long preset_id;
    public String video_uid;
    public long total_time;

    /**
     * Copies each argument unchanged; total_time is not derived from start_ts and end_ts here.
     */
    public UsersUsed(int game_id, long start_ts, long end_ts, String finish_type, long preset_id, String video_uid, long total_time) {
        this.game_id = game_id;
        this.start_ts = start_ts;
        this.end_ts = end_ts;
        this.finish_type = finish_type;
        this.preset_id = preset_id;
        this.video_uid = video_uid;
        this.total_time = total_time;
    }

}
