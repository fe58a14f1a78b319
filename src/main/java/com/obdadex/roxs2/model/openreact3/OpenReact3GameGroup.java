/*
 * Live state of one rox group during an OpenReact3 game. It keeps one interaction per rox and per
 * reader, and a list of rounds whose last entry receives misses and reaction times. Timing and
 * flag fields are set directly by the game flow, and a By Sensor timer is started by setBySensor,
 * checked by handleBySensor and cleared by resetBySensor.
 */
package com.obdadex.roxs2.model.openreact3;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger3;

public class OpenReact3GameGroup extends GameGroup {

    private static final long serialVersionUID = 3826563205588059870L;

    /**
     * Built once by the first updateRoxsList and not rebuilt on later calls.
     */
    public ArrayList<OpenReact3RoxsInteraction> roxsInteractions = new ArrayList<>();
    public ArrayList<OpenReact3Round> rounds = new ArrayList<>();
    public boolean started;
    public long sendEventTS;
    public int tapsCount; //总目标数
    public int remainTapsCount; //剩余的目标数
    public long startTime;
    public long endRoundTs;//结束当前轮次的时间戳
    public SubRoxs currentSubRoxs; //当前刺激的灯
    public boolean isForcedEndRound;//是否需要强制关闭该轮次
    public boolean oneTimeEndRound;
    public boolean countdownBeganRound;
    public double lastTimeout;
    public boolean isWaitTap; //是否为等待状态
    public boolean isShowChart;
    public boolean countdownRestIn;
    /**
     * Epoch milliseconds from setBySensor; 0 after resetBySensor or before any start.
     */
    private long bySensorTime;
    private SubRoxs bySensorRox; //By Sensor模式 计时器开始时所属的灯

    /**
     * readerList is assigned before updateRoxsList because that method walks readerList to create
     * the reader interactions.
     */
    public OpenReact3GameGroup(RoxsGroup roxsGroup) {
        groupId = roxsGroup.groupId;
        readerList = roxsGroup.getReaderList();
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    /**
     * Counts against the newest round only; with no rounds yet the miss is dropped.
     */
    public void addMisses() {
        OpenReact3Round currentRound = getLastRound();
        if (currentRound != null) {
            currentRound.misses++;
        }
    }

    public void addOpenReact3Round(OpenReact3Round round) {
        rounds.add(round);
    }

    public void addReactionTime(OpenReact3ReactionTime reactionTime) {
        OpenReact3Round currentRound = getLastRound();
        if (currentRound != null) {
            currentRound.addReactionTime(reactionTime);
        }
    }

    /**
     * 1 when the rox has a laser, else 0.
     */
    public int getInteraction(SubRoxs subRoxs) {
        return subRoxs.hasLaser() ? 1 : 0;
    }

    public OpenReact3Round getLastRound() {
        if (rounds.size() > 0) {
            return RecyclerLayoutHelper.getFromEnd(rounds, 1);
        }
        return null;
    }

    public int getMisses() {
        OpenReact3Round currentRound = getLastRound();
        if (currentRound != null) {
            return currentRound.misses;
        }
        return 0;
    }

    /**
     * Return codes: 4 when action is not "By tap"; 3 when no time has passed since setBySensor; 2
     * when the tap comes from another rox or no timer rox is set; otherwise 0 if more than 200 ms
     * passed, 1 if not. Example: timer started at 1000 ms and the same rox tapped at 1150 gives 1,
     * at 1300 gives 0. After resetBySensor the elapsed time is the whole clock value and the rox
     * is null, so the result is 2.
     */
    public int handleBySensor(String action, SubRoxs subRoxs) {
        if ("By tap".equals(action)) { //计时 判断时间
            long passTime = System.currentTimeMillis() - bySensorTime;
            if (passTime > 0) {
                if (bySensorRox != null && bySensorRox.equals(subRoxs)) {
                    Logger3.log("经过 " + passTime + "ms 点击拍开始");
                    return passTime > 200 ? 0 : 1;
                }
                return 2;
            }
            return 3;

        } else {
            return 4;
        }
    }

    /**
     * 0 rounds means endless and 1 always ends after the first. Otherwise, e.g. totalRounds 3 with
     * 2 recorded rounds, isAddRound true and neither started nor resting counts 3, and 3 < 3 gives
     * false; with started true the count stays 2 and it returns true.
     */
    public boolean haveNextRound(int totalRounds, boolean isAddRound) {
        if (totalRounds == 0) { //Never Stop
            return true;
        }

        if (totalRounds == 1) { //肯定只有一轮
            return false;
        }

        //如果下一轮 正在休息中不需要轮次数量+1
        int roundCount = rounds.size();
        if (isAddRound && !countdownRestIn && !started) {
            ++roundCount;
        }

        return roundCount < totalRounds;
    }


    /**
     * Matches by SubRoxs.equals and returns the first hit's doze flag; a rox without an
     * interaction counts as not dozing.
     */
    public boolean isDoze(SubRoxs subRoxs) {
        for (OpenReact3RoxsInteraction interaction : roxsInteractions) {
            if (interaction.subRoxs.equals(subRoxs)) {
                return interaction.isDoze();
            }
        }
        return false;
    }

    public void resetBySensor() {
        bySensorTime = 0;
        bySensorRox = null;
    }

    public void setBySensor(SubRoxs subRoxs) {
        bySensorTime = System.currentTimeMillis();
        bySensorRox = subRoxs;
    }

    @Override
    public String toString() {
        return RecyclerLayoutHelper.appendAndBuild(new StringBuilder("OpenReact3GameGroup{roxsInteractions=").append(roxsInteractions)
                .append(", rounds=").append(rounds)
                .append(", started=").append(started)
                .append(", sendEventTS=").append(sendEventTS)
                .append(", tapsCount=").append(tapsCount)
                .append(", remainTapsCount=").append(remainTapsCount)
                .append(", startTime=").append(startTime)
                .append(", endRoundTs=").append(endRoundTs)
                .append(", currentSubRoxs=").append(currentSubRoxs)
                .append(", isForcedEndRound=").append(isForcedEndRound)
                .append(", oneTimeEndRound=").append(oneTimeEndRound)
                .append(", countdownBeganRound=").append(countdownBeganRound)
                .append(", lastTimeout=").append(lastTimeout)
                .append(", isWaitTap=").append(isWaitTap)
                .append(", isShowChart=").append(isShowChart)
                .append(", groupId=").append(groupId)
                .append(", subRoxsList=").append(subRoxsList)
                .append(", disconnectedSubRoxsList="), disconnectedSubRoxsList, '}');
    }

    /**
     * The parent hook runs first and subRoxsList is replaced on every call, but interactions are
     * created only while the list is empty, so later updates neither add nor remove interactions.
     */
    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        super.updateRoxsListBefore(subRoxsList);

        this.subRoxsList = subRoxsList;
        if (!CollectionUtils.isEmpty(roxsInteractions)) {
            return;
        }

        for (SubRoxs subRoxs : subRoxsList) {
            roxsInteractions.add(new OpenReact3RoxsInteraction(groupId, subRoxs));
        }

        for (SubRoxs subRoxs : readerList) {
            roxsInteractions.add(new OpenReact3RoxsInteraction(groupId, subRoxs));
        }
    }
}
