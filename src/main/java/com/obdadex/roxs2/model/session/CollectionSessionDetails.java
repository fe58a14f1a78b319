/*
 * Describes one drill within a collection session: text, setup image, rest timings, per-set audio
 * lists and the video that drives it.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;
import java.util.List;

public class CollectionSessionDetails implements Serializable {
    private static final long serialVersionUID = -6019479670046888527L;
    public String drill_name;
    public InnerVideo video;
    public String setup_img;
    public String goal;
    public String brief_description;
    public int rest_time;
    public int sets;//组数
    public List<String> playing_audio;
    public List<String> resting_audio;
    public String drills_resting_audio;
    public int drills_rest_time;

    public String video_uid;
    private String session_sequence_uid;

    /**
     * Video attached to a drill, carrying its link, the rocks_num and balance_rocks_num counts,
     * and the preset string and id of its game.
     */
    public static class InnerVideo implements Serializable {
        private static final long serialVersionUID = 87939106368544043L;
        public String video_uid;
        public String video_link;
        public int rocks_num;
        public int balance_rocks_num;
        public String preset;
        public int game_id; //游戏id
    }
}
