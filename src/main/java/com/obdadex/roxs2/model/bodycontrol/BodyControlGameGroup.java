/*
 * Holds a group's live state for the body control game: which SubRoxs act as the balance board and
 * which as tap devices, the rounds played so far, and counters and flags for the game in progress.
 * Device roles are kept twice, as SubRoxs lists and as MAC lists, so updateRoxsList can rebuild
 * the SubRoxs lists by MAC when the device list changes. With no saved balance MACs, the first
 * device becomes the balance board and the rest become tap devices. Miss counts and reaction times
 * go to the last round, so a round must be added first.
 */
package com.obdadex.roxs2.model.bodycontrol;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger3;

public class BodyControlGameGroup extends GameGroup {
    private static final long serialVersionUID = -3388856665814510826L;
    // 是否等待点击
    public boolean isWaitTap;
    // 是否是倒计时开始
    public boolean countdownBeganRound;
    // 是否强制结束回合
    public boolean isForcedEndRound;
    // 是否只结束一次回合
    public boolean oneTimeEndRound;
    // 平衡板
    public List<SubRoxs> balanceRoxsList;
    // 点击
    public List<SubRoxs> tapRoxsList;
    public List<String> balanceRoxsMacList;
    public List<String> tapRoxsMacList;
    // 回合集合
    public ArrayList<BodyControlRound> rounds;
    // 是否开始游戏
    public boolean started;
    public long sendEventTS;
    // 点击次数
    public int tapsCount;
    // 点击所剩次数
    public int remainTapsCount;
    // 掉落次数（平衡板落地次数）
    public int dropCount;
    // 掉落所剩次数
    public int remainDropCount;
    // 开始时间
    public long startTime;
    // 当前的 Roxs
    public SubRoxs currentSubRoxs;
    // 是否显示图表
    public boolean isShowChart;
    // 是否是倒计时休息时间
    public boolean countdownRestIn;
    // 上一次的超时时间
    public double lastTimeout;

    public BodyControlGameGroup(RoxsGroup roxsGroup) {
        balanceRoxsList = new ArrayList<>();
        tapRoxsList = new ArrayList<>();
        balanceRoxsMacList = new ArrayList<>();
        tapRoxsMacList = new ArrayList<>();
        rounds = new ArrayList<>();
        this.groupId = roxsGroup.groupId;
        // Runs last so that assignRoxs finds the four role lists already created.
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    private SubRoxs bySensorRox;
    private long bySensorTime;
    public void setBySensor(SubRoxs subRoxs) {
        bySensorTime = System.currentTimeMillis();
        bySensorRox = subRoxs;
    }

    public void resetBySensor() {
        bySensorTime = 0;
        bySensorRox = null;
    }

    /**
     * Returns 4 for any title other than "By tap". Returns 3 when no time has passed since
     * setBySensor, and 2 when the tapping device differs or none was set. Otherwise it returns 0
     * when the same device taps more than 200 ms later and 1 within 200 ms. For example, a tap by
     * the same device 150 ms after setBySensor returns 1.
     */
    public int handleBySensor(String menuTitle, SubRoxs roxs) {
        if ("By tap".equals(menuTitle)) {
            long between = System.currentTimeMillis() - bySensorTime;
            if (between > 0) {
                if (bySensorRox != null && bySensorRox.equals(roxs)) {
                    Logger3.log("经过 " + between + "ms 点击拍开始");
                    if (between > 200) {
                        return 0;
                    }
                    return 1;
                } else {
                    return 2;
                }
            } else {
                return 3;
            }
        }
        return 4;
    }

    // 有已保存的 MAC 时按 MAC 分配，否则第一个为平衡板，其余为点击
    private void assignRoxs(List<SubRoxs> subRoxsList) {
        // Saved MACs take priority: each device in the new list is placed by its MAC. A device in
        // neither list is left out, and one in both lists lands in both.
        if (!CollectionUtils.isListEmpty(balanceRoxsMacList)) {
            balanceRoxsList.clear();
            tapRoxsList.clear();
            for (SubRoxs subRoxs : subRoxsList) {
                if (balanceRoxsMacList.contains(subRoxs.mac)) {
                    balanceRoxsList.add(subRoxs);
                }
                if (tapRoxsMacList.contains(subRoxs.mac)) {
                    tapRoxsList.add(subRoxs);
                }
            }
        } else {
            balanceRoxsList.clear();
            tapRoxsList.clear();
            // The MAC lists are cleared too, so they are rebuilt from the default split below.
            balanceRoxsMacList.clear();
            tapRoxsMacList.clear();
            int size = subRoxsList.size();
            if (size == 1) {
                balanceRoxsList.add(subRoxsList.get(0));
            } else if (size > 1) {
                balanceRoxsList.add(subRoxsList.get(0));
                // For devices A, B and C, A becomes the balance board and B and C become tap
                // devices. An empty list leaves both roles empty.
                tapRoxsList.addAll(new ArrayList<>(subRoxsList.subList(1, subRoxsList.size())));
            }
            for (SubRoxs subRoxs : balanceRoxsList) {
                balanceRoxsMacList.add(subRoxs.mac);
            }
            for (SubRoxs subRoxs : tapRoxsList) {
                tapRoxsMacList.add(subRoxs.mac);
            }
        }
    }

    public int getInteraction(SubRoxs subRoxs) {
        boolean hasLaser = subRoxs.hasLaser();
        return hasLaser ? 1 : 0;
    }

    public int getMisses() {
        BodyControlRound lastRound = getLastRound();
        // Returns 0 before any round has been added.
        return lastRound != null ? lastRound.misses : 0;
    }

    public void addMisses() {
        BodyControlRound lastRound = getLastRound();
        if (lastRound != null) {
            // Nothing is counted when no round exists yet.
            lastRound.misses++;
        }
    }

    public BodyControlRound getLastRound() {
        if (rounds.size() > 0) {
            return (BodyControlRound) RecyclerLayoutHelper.getElementFromEnd(rounds, 1);
        }
        return null;
    }

    /**
     * roundsSet 0 always allows another round and 1 never does. Otherwise the played count is
     * compared with roundsSet, adding one when down is true and neither a rest countdown nor the
     * game has started. For example, roundsSet 3 with two rounds played, down true and not started
     * gives 3 and returns false.
     */
    public boolean haveNextRound(int roundsSet, boolean down) {
        if (roundsSet == 0) {
            return true;
        }
        if (roundsSet == 1) {
            return false;
        }
        int size = rounds.size();
        if (down && !countdownRestIn && !started) {
            size += 1;
        }
        return !(size >= roundsSet);
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        super.updateRoxsListBefore(subRoxsList);
        // With saved MACs, each role keeps the devices whose MACs match when the list changes.
        this.subRoxsList = subRoxsList;
        assignRoxs(this.subRoxsList);
    }

    public void addReactionTime(BodyControlReactionTime reactionTime) {
        BodyControlRound lastRound = getLastRound();
        if (lastRound != null) {
            lastRound.addReactionTime(reactionTime);
        }
    }

    public void addBodyControlRound(BodyControlRound round) {
        rounds.add(round);
    }

    /**
     * Fills roles in list order: the first hbCount devices become balance devices and the next
     * ptCount become tap devices; any beyond that are left unassigned. For example, five devices
     * with 1 and 2 give one balance, two tap and two unused.
     */
    public void againAssignRoxs(int hbCount, int ptCount) {
        balanceRoxsList.clear();
        tapRoxsList.clear();
        balanceRoxsMacList.clear();
        tapRoxsMacList.clear();
        for (SubRoxs subRoxs : subRoxsList) {
            if (balanceRoxsList.size() < hbCount) {
                balanceRoxsList.add(subRoxs);
                balanceRoxsMacList.add(subRoxs.mac);
            } else if (tapRoxsList.size() < ptCount) {
                tapRoxsList.add(subRoxs);
                tapRoxsMacList.add(subRoxs.mac);
            }
        }
    }

    /**
     * Unlike againAssignRoxs, every device after the first hbCount goes to tap with no cap. For
     * example, five devices with hbCount 1 give one balance and four tap.
     */
    public void againAssignRoxs2(int hbCount, int ptCount) {
        balanceRoxsList.clear();
        tapRoxsList.clear();
        balanceRoxsMacList.clear();
        tapRoxsMacList.clear();
        for (SubRoxs subRoxs : subRoxsList) {
            if (balanceRoxsList.size() < hbCount) {
                balanceRoxsList.add(subRoxs);
                balanceRoxsMacList.add(subRoxs.mac);
            } else {
                tapRoxsList.add(subRoxs);
                tapRoxsMacList.add(subRoxs.mac);
            }
        }
    }

    @Override
    public String toString() {
        return "BodyControlGameGroup{" +
                "balanceRoxsList=" + balanceRoxsList +
                ", tapRoxsList=" + tapRoxsList +
                ", balanceRoxsMacList=" + balanceRoxsMacList +
                ", tapRoxsMacList=" + tapRoxsMacList +
                ", rounds=" + rounds +
                ", started=" + started +
                ", sendEventTS=" + sendEventTS +
                ", tapsCount=" + tapsCount +
                ", remainTapsCount=" + remainTapsCount +
                ", dropCount=" + dropCount +
                ", remainDropCount=" + remainDropCount +
                ", startTime=" + startTime +
                ", currentSubRoxs=" + currentSubRoxs +
                ", isForcedEndRound=" + isForcedEndRound +
                ", oneTimeEndRound=" + oneTimeEndRound +
                ", countdownBeganRound=" + countdownBeganRound +
                ", lastTimeout=" + lastTimeout +
                ", isWaitTap=" + isWaitTap +
                ", isShowChart=" + isShowChart +
                ", groupId=" + groupId +
                ", subRoxsList=" + subRoxsList +
                ", disconnectedSubRoxsList=" + disconnectedSubRoxsList +
                '}';
    }
}
