/*
 * Holds one set of a session: its game groups, audio file names, rest length in seconds and a
 * status code for the play and rest phases. Callers drive the phases through the setters, which
 * write the codes listed on status, and each query method tests one code. setRestIng also stamps
 * the wall-clock start that getRestProgress measures against. rest_time also acts as a flag:
 * nextDrill, nextSet and noProgressBar tell negative, zero and positive values apart.
 */
package com.obdadex.roxs2.model.session;

import com.obdadex.roxs2.model.game.GameGroup;

import java.io.Serializable;
import java.util.ArrayList;

import app.units.LengthConverter;
import app.util3.TimeFormats;

public class SessionSubSet implements Serializable {

    private static final long serialVersionUID = 4185102136969066861L;

    /**
     * 存放 Game Group 相關資訊
     */
    public ArrayList<GameGroup> gameGroups = new ArrayList<>();

    /**
     * 遊戲中的聲音檔案
     */
    public String playing_audio;

    /**
     * 休息的聲音檔案
     */
    public String rest_audio;

    /**
     * 休息進度百分比
     */
    private int progress;

    /**
     * Millisecond time at which rest began, written only by setRestIng; 0 means rest never
     * started, and reset leaves it as it is.
     */
    private long startTime;

    /**
     * 休息秒數
     */
    public int rest_time;

    /**
     * 0 未開始
     * 11 開始遊戲
     * 12 結束遊戲
     * 21 開始休息
     * 22 結束休息
     */
    private int status;

    public SessionSubSet(int rest_time) {
        this.rest_time = rest_time;
    }

    public SessionSubSet(int rest_time, String playing_audio, String rest_audio) {
        this.rest_time = rest_time;
        this.playing_audio = playing_audio;
        this.rest_audio = rest_audio;
    }

    public boolean endSet() {
        // True for 12, 21 and 22, so rest phases also count as an ended set.
        return status > 11; // 結束 遊戲
    }

    public boolean gameEnd() {
        return status == 12;
    }

    public boolean gameIng() {
        return status == 11;
    }

    /**
     * 依進度百分比換算休息時間並格式化成文字
     */
    public String getCurrentProgressText(int progress) {
        // Turns the percentage into a fraction (50 becomes 0.5) before
        // LengthConverter.scaleByProgress applies it to rest_time; the result is truncated to
        // whole seconds.
        double realProg = ((double) progress / 100);
        int time = (int) LengthConverter.scaleByProgress(rest_time, realProg, 0);
        return TimeFormats.formatMinutesSeconds(time);
    }

    /**
     * @return 休息倒數進度百分比
     */
    public int getRestProgress() {
        if (startTime > 0) {
            // 經過的毫秒換算成秒
            int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // Whole elapsed seconds are divided by rest_time as a double and truncated. The value
            // is not capped: 45 s elapsed of a 30 s rest gives 150.
            progress = (int) ((useTime / (rest_time * 1.0)) * 100);
        } else {
            progress = 0;
        }
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public boolean nextDrill() {
        return rest_time < 0;
    }

    public boolean nextSet() {
        return rest_time == 0;
    }

    /**
     * Covers both the nextDrill and nextSet cases, that is, any rest_time below 1.
     */
    public boolean noProgressBar() {
        return rest_time < 1;
        // no rest time, should not show count down progress
    }

    public boolean notStarted() {
        return status == 0;
    }

    public void reset() {
        // Only status and the groups are cleared; the audio names, rest_time and startTime keep
        // their values.
        status = 0;
        gameGroups.clear();
    }

    public boolean restEnd() {
        return status == 22; // 休息 完成
    }

    public boolean restIng() {
        return status == 21; // 休息 開始
    }

    /**
     * 結束遊戲
     */
    public void setGameEnd() {
        status = 12;
    }

    /**
     * 遊戲開始
     */
    public void setGameStart() {
        status = 11;
    }

    /**
     * 休息完成
     */
    public void setRestEnd() {
        status = 22;
    }

    /**
     * 開始休息
     */
    public void setRestIng() {
        status = 21;
        // getRestProgress counts from this moment, and calling this again restarts the countdown.
        startTime = System.currentTimeMillis();
    }
}
