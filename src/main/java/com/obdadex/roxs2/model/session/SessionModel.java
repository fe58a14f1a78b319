/*
 * Runtime state of one training session: its metadata, sub-games, optional multiplayer setup and
 * the results recorded when it ends. init builds sub_games from SessionInfo entries, handing each
 * the shared video_base_url and multi_player, so those fields must be set before init runs; the
 * device-count query then reads those sub-games. sessionFinish records start time, duration and
 * tap total on the same object.
 */
package com.obdadex.roxs2.model.session;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionModel implements Serializable {

    private static final long serialVersionUID = 2415556352902471896L;

    private int session_id;
    private String session_uid;
    public int plan_details_id;
    public String intro_video;
    public List<CollectionSessionIntro> intro_sequence;
    public String raw_data;
    public int estimated_time;
    public int total_time;
    public String title;
    public String level;
    public String description;
    public String key_training_points;
    public String video_base_url;
    public String img;
    public String start_audio;
    public String loading_img;
    public String setup_img;
    public String test_link;
    public int total_taps;
    public int scoreFocus;
    public int scoreIntensity;
    public int scoreOutcome;


    public List<SessionSubGame> sub_games;
    public long startTime;

    public int user_plan_id;
    public String great_session_audio;

    public List<CollectionSessionInfoRules> rules;

    //标识当前session
    public boolean isCollections;
    public boolean isPlan;  //是否为plan


    public CollectionSessionMulti multi_player;

    /**
     * Largest minimum device count across sub-games, never below 1: sub-games needing 2 and 4 give
     * 4, and an empty list gives 1. sub_games must be non-null, as it is after init.
     */
    public int getAllGameMinDeviceCount() {
        int gameMinDeviceCount = 1;
        for (SessionSubGame subGame : sub_games) {
            int minDeviceCount = subGame.getMinDeviceCount();
            if (minDeviceCount > gameMinDeviceCount) {
                gameMinDeviceCount = minDeviceCount;
            }
        }
        return gameMinDeviceCount;
    }

    public int getSessionId() {
        return session_id;
    }

    public String getSessionUid() {
        return session_uid;
    }

    public void init(List<SessionInfo> sessionInfos) {
        // Replaces any earlier sub-games rather than appending to them.
        sub_games = new ArrayList<>();
        for (SessionInfo info : sessionInfos) {
            sub_games.add(new SessionSubGame(info, video_base_url, multi_player));
        }
    }

    public boolean isMultiPlayer() {
        return multi_player != null &&
                !CollectionUtils.isEmpty(multi_player.players_colors);
    }

    /**
     * A session counts as the user's own only when it is neither a collection nor a plan.
     */
    public boolean isUserSession() {
        return !isCollections && !isPlan;
    }

    public void sessionFinish(long startTime, int total_time, int total_taps) {
        this.startTime = startTime;
        this.total_time = total_time;
        this.total_taps = total_taps;
    }

    public void setSessionId(int session_id) {
        this.session_id = session_id;
    }

    public void setSessionUid(String session_uid) {
        this.session_uid = session_uid;
    }
}
