/*
 * Record of one workout browsing visit, sent as a DataItem inside a DataCollection, with its
 * timing, session identity and finish type.
 */
package com.obdadex.roxs2.model.datacollection;

public class WorkoutBrowse implements DataItem {
    public long start_ts;
    public long end_ts;
    public long total_time;
    public String session_uid;
    public String session_name;
    public String finish_type;

    /**
     * Stores each argument as given; total_time is not computed from the two timestamps.
     */
    public WorkoutBrowse(long start_ts, long end_ts, long total_time, String session_uid, String session_name, String finish_type) {
        this.start_ts = start_ts;
        this.end_ts = end_ts;
        this.total_time = total_time;
        this.session_uid = session_uid;
        this.session_name = session_name;
        this.finish_type = finish_type;
    }

}
