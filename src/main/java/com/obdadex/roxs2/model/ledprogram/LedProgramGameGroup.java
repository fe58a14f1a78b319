/*
 * Keeps the live state of one LED-program group: its ROX units and readers, the signals to light,
 * tap counters, rounds with their reaction times, and countdown flags. The constructor copies the
 * group id and reader list from a RoxsGroup, then updateRoxsList fills default interactions and
 * signal settings. getShowSignals turns activeRox, wrongRox and the two signal lists into the
 * signal strings to light. updateRoxState and noRightRoxLight track, per MAC, which lit unit still
 * waits for a tap. Results go into the last LedProgramRound, and haveNextRound decides from the
 * round list and flags whether another round follows.
 */
package com.obdadex.roxs2.model.ledprogram;

import app.collection.CollectionUtils;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.game.GameGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.log.Logger3;

public class LedProgramGameGroup extends GameGroup {
    private static final long serialVersionUID = 3994677988529661679L;

    /**
     * @return 0 同一ROX但超过200ms; 1 200ms内同一ROX; 2 不是此ROX; 3 时间无效; 4 不是 By tap
     */
    public int handleBySensor(String taps, SubRoxs subRoxs) {
        // Only the "By tap" start mode uses the stored sensor time. Example: after setBySensor(r)
        // at 1000 ms, a call at 1150 ms with r gives 1, and a call at 1300 ms gives 0. After
        // resetBySensor the time is 0, so the interval is positive but the rox is null, giving 2.
        if ("By tap".equals(taps)) {
            long interval = System.currentTimeMillis() - bySensorTime;
            // A clock that has not moved, or has moved backwards, since setBySensor gives 3, not a
            // rox comparison.
            if (interval > 0) {
                if (bySensorRox != null && bySensorRox.equals(subRoxs)) {
                    Logger3.log("经过 " + interval + "ms 点击拍开始");
                    if (interval > 200) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
                return 2;
            }
            return 3;
        }
        return 4;
    }

    /**
     * Wall-clock time in ms of the last setBySensor; 0 after resetBySensor.
     */
    private long bySensorTime;
    private SubRoxs bySensorRox;

    public void setBySensor(SubRoxs subRoxs) {
        bySensorTime = System.currentTimeMillis();
        this.bySensorRox = subRoxs;
    }

    public void resetBySensor() {
        bySensorTime = 0;
        bySensorRox = null;
    }

    /**
     * Filled by updateRoxsList with the sub-ROX units first and the readers after them, all under
     * this group's id.
     */
    public ArrayList<LedProgramRoxsInteraction> roxsInteractions = new ArrayList<>();
    public ArrayList<LedProgramRound> rounds = new ArrayList<>();
    public boolean started;
    /**
     * Group-level counters set only through setters; they are separate from the per-round counts
     * that LedProgramRound.addReactionTime keeps.
     */
    public int rightTapsCount;
    public int wrongTapsCount;
    public long startTime;
    public long endRoundTs;
    public SubRoxs tapSubRoxs;
    public boolean countdownBeganRound;
    public boolean countdownRestIn;
    public double lastTimeout;

    /**
     * wrongRox counts within activeRox: getShowSignals lights activeRox minus wrongRox right
     * signals plus wrongRox wrong ones.
     */
    public int activeRox;//几个亮光的ROX
    public int wrongRox; //几个ROX亮颜色错的
    public List<String> rightSignals = new ArrayList<>();
    public List<String> wrongSignals = new ArrayList<>();

    /**
     * Creates the per-MAC state the first time a unit reports, and updates it in place after that,
     * so macRoxState holds at most one entry per MAC.
     */
    public void updateRoxState(SubRoxs subRoxs, String signal, long ts) {
        LedProgramRoxState roxState = macRoxState.get(subRoxs.mac);
        if (roxState == null) {
            roxState = new LedProgramRoxState(subRoxs, signal, ts);
            macRoxState.put(subRoxs.mac, roxState);
        }else {
            roxState.setRoxState(signal, ts);
        }
    }

    /**
     * 只看 wait tap 的 ROX
     * @return true 當前不存在等待拍的正確信號
     */
    public boolean noRightRoxLight() {
        // Units whose state is not waiting for a tap are ignored even if their signal is a right
        // one. With an empty map the method returns true.
        for (Map.Entry<String, LedProgramRoxState> entry : macRoxState.entrySet()) {
            LedProgramRoxState macState = entry.getValue();
            if (macState.isWaitTap()) {
                if (isRightSignal(macState.signal)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Keyed by SubRoxs.mac; written by updateRoxState and read by noRightRoxLight and
     * getRoxStateByMac.
     */
    public HashMap<String, LedProgramRoxState> macRoxState = new HashMap<>();

    public LedProgramGameGroup(RoxsGroup roxsGroup) {
        groupId = roxsGroup.groupId;
        // readerList must be set before updateRoxsList runs, because the default branch there adds
        // one interaction per reader.
        readerList = roxsGroup.getReaderList();
        updateRoxsList(roxsGroup.getAvailableRoxsList());
    }

    @Override
    public void updateRoxsList(List<SubRoxs> subRoxsList) {
        super.updateRoxsListBefore(subRoxsList);
        this.subRoxsList = subRoxsList;
        // default set
        if (CollectionUtils.isEmpty(roxsInteractions)) {
            for (SubRoxs subRoxs : subRoxsList) {
                roxsInteractions.add(new LedProgramRoxsInteraction(groupId, subRoxs));
            }
            // Default: two lit units, one of them showing the wrong signal, with one right and one
            // wrong signal string.
            activeRox = 2;
            wrongRox = 1;
            rightSignals.add("00FF00");
            wrongSignals.add("FF0000");
            for (SubRoxs subRoxs : readerList) {
                roxsInteractions.add(new LedProgramRoxsInteraction(groupId, subRoxs));
            }
        }
    }

    public boolean isShowChart = true;

    /**
     * Reaction times go to the most recent round; with no round added yet the time is dropped.
     */
    public void addReactionTime(LedProgramReactionTime time) {
        LedProgramRound round = getLastRound();
        if (round != null) {
            round.addReactionTime(time);
        }
    }

    public void addLedProgramRound(LedProgramRound round) {
        rounds.add(round);
    }

    public LedProgramRound getLastRound() {
        if (rounds.size() > 0) {
            return rounds.get(rounds.size() - 1);
        }
        return null;
    }

    public int getMisses() {
        LedProgramRound round = getLastRound();
        if (round != null) {
            return round.misses;
        }
        return 0;
    }

    public List<LedProgramRoxOrder> saveUseRoxOrder = new ArrayList<>();

    /**
     * Uses the first interaction whose subRoxs equals the argument; an unknown unit counts as not
     * dozing.
     */
    public boolean isDoze(SubRoxs subRoxs) {
        for (LedProgramRoxsInteraction interaction : roxsInteractions) {
            if (interaction.subRoxs.equals(subRoxs)) {
                return interaction.isDoze();
            }
        }
        return false;
    }

    public int getInteraction(SubRoxs subRoxs) {
        if (subRoxs.hasLaser()) { // if this sub-ROX has laser.
            return 1;
        }
        return 0;
    }

    /**
     * Each signal is repeated count / size times in full, then random picks fill the rest.
     * Example: count 4 with 3 signals gives all 3 once plus 1 random pick; count 1 gives a single
     * random pick. A count of zero or below, or an empty list, gives an empty result.
     */
    private List<String> getSignals(int count, List<String> signalList, Random random) {
        ArrayList<String> showSignals = new ArrayList<>();
        if (count != 0 && !CollectionUtils.isEmpty(signalList)) {
            int size = count / signalList.size(); // 4 / 3 = 1,
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    showSignals.addAll(signalList);
                }
            }
            while (count > showSignals.size()) {
                showSignals.add(signalList.get(random.nextInt(signalList.size()))); // 0,1,2
            }
        }
        return showSignals;
    }

    /**
     * Right signals come first, then wrong ones, with no shuffle here. With the defaults (2
     * active, 1 wrong), this gives one right and one wrong string.
     */
    public List<String> getShowSignals(Random random) {
        List<String> showSignals = new ArrayList<>();
        int rightCount = activeRox - wrongRox;
        showSignals.addAll(getSignals(rightCount, rightSignals, random));
        showSignals.addAll(getSignals(wrongRox, wrongSignals, random));
        return showSignals;
    }

    public boolean isRightSignal(String signal) {
        return rightSignals.contains(signal);
    }

    public LedProgramRoxState getRoxStateByMac(String mac) {
        return macRoxState.get(mac);
    }

    public int getWrongTapsCount() {
        return wrongTapsCount;
    }

    public int getRightTapsCount() {
        return rightTapsCount;
    }

    /**
     * Counts interactions that are neither dozing nor RFID units, so readers marked as RFID are
     * left out.
     */
    public int getUseRoxCount() {
        int count = 0;
        for (LedProgramRoxsInteraction interaction : roxsInteractions) {
            if (!interaction.isDoze() && !interaction.isRfidROX()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return settingRounds 为 0 时总有下一局，为 1 时没有下一局
     */
    public boolean haveNextRound(int settingRounds, boolean finishPre) {
        // Any other setting is a fixed round count compared with the rounds already stored.
        if (settingRounds == 0) {
            return true;
        } else if (settingRounds == 1) {
            return false;
        } else {
            int roundSize = rounds.size();
            // Example: settingRounds 3 with 2 stored rounds. If finishPre is true and the group is
            // neither resting nor started, the size becomes 3 and the result is false; otherwise 2
            // < 3 gives true.
            if (finishPre && !countdownRestIn && !started) {
                // finishPre 时算上当前局
                roundSize += 1;
            }
            return roundSize < settingRounds;
        }
    }

    // Property accessors the LED program screen uses.

    public int getGroupId() {
        return groupId;
    }

    public List<SubRoxs> getSubRoxsList() {
        return subRoxsList;
    }

    public List<SubRoxs> getDisconnectedSubRoxsList() {
        return disconnectedSubRoxsList;
    }

    public List<Athlete> getAthletes() {
        return athletes;
    }

    public void setAthletes(List<Athlete> athletes) {
        this.athletes = athletes;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public void setAthlete(Athlete athlete) {
        this.athlete = athlete;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getStatisticsTotalTime() {
        return statisticsTotalTime;
    }

    public void setStatisticsTotalTime(long statisticsTotalTime) {
        this.statisticsTotalTime = statisticsTotalTime;
    }

    public void setRoundsCount(int roundsCount) {
        this.roundsCount = roundsCount;
    }

    public boolean isScanToStart() {
        return scanToStart;
    }

    public boolean isRfidNotMatched() {
        return rfidNotMatched;
    }

    public void setRfidNotMatched(boolean rfidNotMatched) {
        this.rfidNotMatched = rfidNotMatched;
    }

    public ArrayList<LedProgramRound> getRounds() {
        return rounds;
    }

    public HashMap<String, LedProgramRoxState> getMacRoxState() {
        return macRoxState;
    }

    public List<LedProgramRoxOrder> getSaveUseRoxOrder() {
        return saveUseRoxOrder;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndRoundTs(long endRoundTs) {
        this.endRoundTs = endRoundTs;
    }

    public void setRightTapsCount(int rightTapsCount) {
        this.rightTapsCount = rightTapsCount;
    }

    public void setWrongTapsCount(int wrongTapsCount) {
        this.wrongTapsCount = wrongTapsCount;
    }

    public void setTapSubRoxs(SubRoxs tapSubRoxs) {
        this.tapSubRoxs = tapSubRoxs;
    }

    public boolean isCountdownBeganRound() {
        return countdownBeganRound;
    }

    public void setCountdownBeganRound(boolean countdownBeganRound) {
        this.countdownBeganRound = countdownBeganRound;
    }

    public boolean isCountdownRestIn() {
        return countdownRestIn;
    }

    public void setCountdownRestIn(boolean countdownRestIn) {
        this.countdownRestIn = countdownRestIn;
    }

    public boolean isShowChart() {
        return isShowChart;
    }

    public void setShowChart(boolean showChart) {
        this.isShowChart = showChart;
    }

    @Override
    public String toString() {
        return "LedProgramGameGroup{" +
                "roxsInteractions=" + roxsInteractions +
                ", rounds=" + rounds +
                ", started=" + started +
                ", rightTapsCount=" + rightTapsCount +
                ", wrongTapsCount=" + wrongTapsCount +
                ", startTime=" + startTime +
                ", endRoundTs=" + endRoundTs +
                ", tapSubRoxs=" + tapSubRoxs +
                ", countdownBeganRound=" + countdownBeganRound +
                ", lastTimeout=" + lastTimeout +
                ", activeRox=" + activeRox +
                ", wrongRox=" + wrongRox +
                ", rightSignals=" + rightSignals +
                ", wrongSignals=" + wrongSignals +
                ", macRoxState=" + macRoxState +
                ", isShowChart=" + isShowChart +
                ", saveUseRoxOrder=" + saveUseRoxOrder +
                ", groupId=" + groupId +
                ", subRoxsList=" + subRoxsList +
                ", disconnectedSubRoxsList=" + disconnectedSubRoxsList +
                '}';
    }
}
