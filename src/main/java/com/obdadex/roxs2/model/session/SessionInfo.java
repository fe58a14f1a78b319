/*
 * One drill of a session: text, set and rest settings, game and preset ids, optional video data
 * and per-set audio lists.
 */
package com.obdadex.roxs2.model.session;

import java.io.Serializable;
import java.util.List;

public class SessionInfo implements Serializable {

    public static final int DRILL_PRESET = 1;
    public static final int DRILL_VIDEO = 2;
    private static final long serialVersionUID = -1769993280083177440L;
    public int sequence;
    public String title;
    public String description;
    public String goal;
    public int sets;
    public int rest_between_drills;
    public int rest_time;
    public String img;
    public int game_type;
    public int preset_id;
    public int game_id;

    public String video_link;
    public String video_uid;
    public int rocks_num;
    public int balance_rocks_num;
    public String html_name;
    public String preset;
    public List<String> playing_audio;
    public List<String> rest_audio;
    public String drills_rest_audio;

    /**
     * Total devices the video needs: rocks_num 4 plus balance_rocks_num 2 gives 6.
     */
    public int getVideoRoxNum() {
        return rocks_num + balance_rocks_num;
    }

    /**
     * setsIndex is zero-based; a missing list or an index past its end gives null rather than an
     * exception.
     */
    public String getPlayingAudio(int setsIndex) {
        if (playing_audio != null && playing_audio.size() > setsIndex) {
            return playing_audio.get(setsIndex);
        }
        return null;
    }

    public String getRestAudio(int setsIndex) {
        if (rest_audio != null && rest_audio.size() > setsIndex) {
            return rest_audio.get(setsIndex);
        }
        return null;
    }

    /**
     * True when no rest is set between drills, i.e. rest_between_drills is zero or negative.
     */
    public boolean nextDrill() {
        return rest_between_drills < 1;
    }
}
