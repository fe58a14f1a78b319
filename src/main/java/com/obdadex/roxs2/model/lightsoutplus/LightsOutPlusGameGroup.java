/*
 * Runtime state of one device group during a Lights Out Plus game. The constructor copies the
 * group's id and readers and builds one interaction per device, which later drive the awake count
 * and doze lookups. Rounds accumulate in order, reaction times are always read from and added to
 * the last round, and haveNextRound combines the round setting with the stored rounds and the
 * started and countdownRestIn flags.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.List;

public class LightsOutPlusGameGroup extends GameGroup {
    private static final long serialVersionUID = 8294159960621135723L;

    public ArrayList<LightsOutPlusRoxsInteraction> roxsInteractions = new ArrayList<>();
    public List<SubRoxs> onlineSubRoxsList = new ArrayList<>();
    public List<SubRoxs> hitSubRoxsList = new ArrayList<>();

    public ArrayList<LightsOutPlusRound> rounds = new ArrayList<>();
    public boolean started;
    public long sendEventTS;
    public long startTime;
    public boolean countdownRestIn;
    public boolean isShowChart;
    public boolean isByTapNoStart;
    public boolean countdownBeganRound;

    /**
     * groupId and readerList must be set before updateRoxsList, which tags each new interaction
     * with groupId and appends one per reader.
     */
    public LightsOutPlusGameGroup(RoxsGroup roxsGroup) {
        this.groupId = roxsGroup.groupId;
        this.readerList = roxsGroup.getReaderList();
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    public void addLightsOutPlusRound(LightsOutPlusRound round) {
        rounds.add(round);
    }

    /**
     * With no round added yet, the time is dropped without notice.
     */
    public void addReactionTime(long reactionTime) {
        LightsOutPlusRound findRound = getLastRound();
        if (findRound != null) {
            findRound.addReactionTime(reactionTime);
        }
    }

    public int getInteraction(SubRoxs subRoxs) {
        return subRoxs.hasLaser() ? 1 : 0;
    }

    public LightsOutPlusRound getLastRound() {
        LightsOutPlusRound result = null;
        if (rounds.size() > 0) {
            result = (LightsOutPlusRound) RecyclerLayoutHelper.elementFromEnd(rounds, 1);
        }
        return result;
    }

    /**
     * Returns null when no round exists; otherwise the round's own list, so changes made by the
     * caller show up in that round.
     */
    public ArrayList<Long> getReactionTimeList() {
        ArrayList<Long> reactionTimeList = null;

        LightsOutPlusRound findRound = getLastRound();
        if (findRound != null) {
            reactionTimeList = findRound.getReactionTime();
        }

        return reactionTimeList;
    }

    /**
     * Readers are counted too, since updateRoxsList adds an interaction for each of them.
     */
    public int getUseRoxCount() {
        int count = 0;
        for (LightsOutPlusRoxsInteraction roxsInteraction : roxsInteractions) {
            if (!roxsInteraction.isDoze()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Have next round.
     *
     * @param round the round setting
     * @param isTap whether a not yet started round is counted as well
     * @return true, if another round follows
     */
    public boolean haveNextRound(int round, boolean isTap) {
        // A setting of 0 always allows another round and 1 never does; above that, stored rounds
        // are compared to the setting. With isTap set and neither started nor countdownRestIn
        // true, the round about to begin is counted as well: round 3 with two stored rounds gives
        // 3, not below 3, so false, while after start it stays 2 and yields true.
        boolean result;

        if (round == 0) {
            result = true;
        } else if (round == 1) {
            result = false;
        } else {
            int roundIndex = rounds.size();

            if (isTap && !countdownRestIn && !started) {
                roundIndex++;
            }

            if (roundIndex < round) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Uses the first interaction whose device equals the given one; a device not in the list
     * counts as awake.
     */
    public boolean isDoze(SubRoxs subRoxs) {
        for (LightsOutPlusRoxsInteraction roxsInteraction : roxsInteractions) {
            if (roxsInteraction.subRoxs.equals(subRoxs)) {
                return roxsInteraction.isDoze();
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "LightsOutPlusGameGroup{" +
                "roxsInteractions=" + roxsInteractions +
                ", onlineSubRoxsList=" + onlineSubRoxsList +
                ", hitSubRoxsList=" + hitSubRoxsList +
                ", rounds=" + rounds +
                ", started=" + started +
                ", sendEventTS=" + sendEventTS +
                ", startTime=" + startTime +
                ", isShowChart=" + isShowChart +
                ", isByTapNoStart=" + isByTapNoStart +
                '}';
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        // Runs the base class step first, then replaces subRoxsList; interactions are built only
        // while the list is empty, so later calls keep the original set and add nothing for newly
        // listed devices.
        super.updateRoxsListBefore(subRoxsList);

        this.subRoxsList = subRoxsList;

        if (CollectionUtils.isEmpty(roxsInteractions)) {
            for (SubRoxs subRoxs : subRoxsList) {
                roxsInteractions.add(new LightsOutPlusRoxsInteraction(groupId, subRoxs));
            }

            for (SubRoxs reader : readerList) {
                roxsInteractions.add(new LightsOutPlusRoxsInteraction(groupId, reader));
            }
        }
    }
}
