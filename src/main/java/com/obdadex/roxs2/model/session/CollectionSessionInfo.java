/*
 * Summary data for a collection session: title, level, estimated time, descriptions, images, audio
 * clips and an optional multi_player block holding player colors and counts.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;

public class CollectionSessionInfo implements Serializable {
    private static final long serialVersionUID = 4253412897689495251L;
    public String title;
    public String video_link;
    public String video_base_url;
    public int estimated_time;
    public String brief_description;
    public String key_training_points;
    public String lv;
    public String img;
    public String loading_img;
    public String setup_img;
    public String audio_note;
    public String great_session_audio;
    public CollectionSessionMulti multi_player;
}
