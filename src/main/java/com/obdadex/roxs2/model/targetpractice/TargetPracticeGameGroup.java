/*
 * Tracks the live state of one target-practice group: its devices, per-round reports, and the
 * color each device last showed. addTarget stores a device's state by MAC and counts a target of
 * that color in the newest round; addTaps later uses that stored color to count the tap.
 * haveNextRound decides from the round setting and flags whether another round follows, while
 * setBySensor, handleBySensor and resetBySensor time a tap against the last recorded device.
 */
package com.obdadex.roxs2.model.targetpractice;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.Logger3;

/**
 * Target Practice
 */
public class TargetPracticeGameGroup extends GameGroup {
    private static final long serialVersionUID = 6472125417364259820L;

    /** 每轮记录 */
    public ArrayList<TargetPracticeRound> rounds = new ArrayList<>();

    public boolean countdownRestIn;

    public boolean countdownBeganRound;

    /** 本轮游戏是否结束的标志 */
    public boolean endRound;

    /** 是否已开始本轮游戏 */
    public boolean started;

    /** 记录开始时间戳 */
    public long startTime;

    /** setBySensor 记录的骰子 */
    private SubRoxs bySensorRox;
    /** setBySensor 记录的时间戳 */
    private long bySensorTime;

    public long sendEventTS;

    /** 按 MAC 保存各骰子的状态 */
    private final Map<String, TargetPracticeRoxsState> roxsStateMap = new HashMap<>();

    /** 是否开启详情界面 */
    public boolean isShowDetail;

    public TargetPracticeGameGroup(RoxsGroup roxsGroup) {
        super();
        this.groupId = roxsGroup.groupId;
        // Only the group's available devices are taken, and updateRoxsList keeps the given list
        // itself rather than a copy.
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    public boolean isDoze(SubRoxs subRox) {
        return subRox.doze;
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        // The base-class step runs before the field is replaced, so it runs while subRoxsList
        // still holds the previous list.
        super.updateRoxsListBefore(subRoxsList);

        this.subRoxsList = subRoxsList;
    }

    public void addRound(TargetPracticeRound roundReport) {
        rounds.add(roundReport);
    }

    public boolean haveNextRound(int roundSet, boolean isOver) {
        // A setting of 0 always reports another round and 1 never does; other values compare
        // finished rounds with the setting. For example, setting 3 with two rounds recorded,
        // isOver true and neither flag set counts 3, so there is no next round; if started is
        // true, the count stays 2 and a round remains.
        if (roundSet == 0) return true;
        if (roundSet == 1) return false;
        int roundCount = rounds.size();

        /*
         * 轮次结束且未进入休息倒计时、未开始新一轮时，计入当前轮
         */
        boolean isLastRound = isOver && !countdownRestIn && !started;

        if (isLastRound) {
            roundCount++;
        }
        return roundCount < roundSet;
    }

    public void addTaps(SubRoxs subRoxs) {
        TargetPracticeRoxsState roxsState = roxsStateMap.get(subRoxs.mac);
        TargetPracticeRound roundReport = getLastRound();
        // Taps count only for devices that addTarget stored and only when a round exists; colors
        // other than the three listed change nothing.
        if (roxsState != null && roundReport != null) {
            switch (roxsState.color) {
                case "FF0000":
                    roundReport.tapsRed++;
                    break;
                case "00FF00":
                    roundReport.tapsGreen++;
                    break;
                case "0000FF":
                    roundReport.tapsBlue++;
                    break;
            }
        }
    }

    public void addTarget(SubRoxs subRoxs, TargetPracticeRoxsState roxsState) {
        // The state is stored even with no round yet, so a later addTaps can still find this
        // device's color.
        roxsStateMap.put(subRoxs.mac, roxsState);
        TargetPracticeRound roundReport = getLastRound();
        if (roundReport != null) {
            switch (roxsState.color) {
                case "FF0000":
                    roundReport.targetRed++;
                    break;
                case "00FF00":
                    roundReport.targetGreen++;
                    break;
                case "0000FF":
                    roundReport.targetBlue++;
                    break;
            }
        }
    }

    /**
     * 获取最后一轮
     */
    public TargetPracticeRound getLastRound() {
        // An empty list returns null, which addTaps and addTarget treat as no round to count into.
        if (rounds.size() > 0) {
            return (TargetPracticeRound) RecyclerLayoutHelper.getFromEnd(rounds, 1);
        }
        return null;
    }

    /**
     * @return 0 同一骰子，距 setBySensor 超过200ms / 1 同一骰子，200ms 内 / 2 不是 setBySensor 记录的骰子 / 3 时间差不大于0 / 4 不是 "By tap"
     */
    public int handleBySensor(String by, SubRoxs self) {
        if ("By tap".equals(by)) {
            // After resetBySensor the stored time is 0, so the difference equals the current clock
            // and bySensorRox is null, giving 2. The same device tapped 150ms after setBySensor
            // gives 1, and 350ms after gives 0.
            long timeOut = System.currentTimeMillis() - bySensorTime;
            if (timeOut > 0) {
                if (bySensorRox != null && bySensorRox.equals(self)) {
                    Logger3.d("经过 " + timeOut + "ms 点击拍开始");
                    if (timeOut > 200) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                return 2;
            } else {
                return 3;
            }
        } else {
            return 4;
        }
    }

    public void resetBySensor() {
        bySensorTime = 0;
        bySensorRox = null;
    }

    public void setBySensor(SubRoxs subRoxs) {
        bySensorTime = System.currentTimeMillis();
        bySensorRox = subRoxs;
    }

    public int getInteraction(SubRoxs sub) {
        return sub.hasLaser() ? 1 : 0;
    }
}
