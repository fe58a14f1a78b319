/*
 * Runtime state of a memory game for one device group: its rounds, the random sequence of SubRoxs
 * the player must repeat, a cycle state machine, per-device tap state keyed by MAC, and timing
 * stamps. startRound or startRoundSecond appends a MemoryRound. createSequence then draws
 * currentLevel + 1 devices, and setCycleState steps through the IDLE, FOCUS, SHOW, DO and END
 * constants and stamps each change. During DO, isCorrectRox checks a tap against sequenceIndex,
 * and sequenceIndexNext advances it and completes the round's cycle on the last element. nextCycle
 * copies the round's new level and cycle back here. Most round queries go through getLastRound and
 * fall back to false, 0 or a no-op when no round exists.
 */
package com.obdadex.roxs2.model.memory;

import app.collection.CollectionUtils;

import app.layout.RecyclerLayoutHelper;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.log.Logger3;

public class MemoryGameGroup extends GameGroup {
    private static final long serialVersionUID = -4460632173300681670L;

    // 等待下一次顺序活动
    public static final int CYCLE_STATE_IDLE = 0;
    // 请聚焦于ROXS
    public static final int CYCLE_STATE_FOCUS = 1;
    // 观察顺序
    public static final int CYCLE_STATE_SHOW = 2;
    // 请做出反应
    public static final int CYCLE_STATE_DO = 3;
    /**
     * Cycle state after DO; setCycleState gives no special handling to it or to any state other
     * than DO.
     */
    public static final int CYCLE_STATE_END = 4;
    // roxs互动列表
    public ArrayList<MemoryRoxsInteraction> roxsInteractions = new ArrayList<>();
    // 记忆回合
    public ArrayList<MemoryRound> rounds = new ArrayList<>();
    // 是否开始
    public boolean started;
    /**
     * Wall-clock millis set by both start methods and reset to 0 by initGameGroup.
     */
    public long startTime;
    // 当前关卡
    private int currentLevel;
    private int currentCycle;                         // 当前循环
    /**
     * Copy of the list given to createSequence; sequence picks are drawn only from this copy.
     */
    private final List<SubRoxs> currRoxList = new ArrayList<>();           // 当前可用的Roxs列表
    private final List<SubRoxs> currSequence = new ArrayList<>();           // 当前循环的序列

    private int sequenceIndex;  // 当前循环的顺序序列指针
    // 当前状态
    private int cycleState = CYCLE_STATE_IDLE;
    /**
     * Compared together with cycleState in inCurrentState(state, ts), so a check can require both
     * the state and the exact moment it was entered.
     */
    private long cycleStateTs;  // 当前状态时间戳
    // 最后一次顺序执行正确的动作时刻
    private long lastCorrectTs;
    // 最后一次hits时间
    private long lastHitsTs;

    private boolean interruptTimeout; // 是否超时中断

    /**
     * Entries are created only by updateRoxState(roxs, time) and never removed here. Resets
     * therefore reach only devices that were registered before.
     */
    private final HashMap<String, MemoryRoxState> macRoxState = new HashMap<>();

    private long bySensorTime;  // 传感器触发时间
    private SubRoxs bySensorRox;   // 传感器触发的Roxs

    public boolean countdownBeganRound;
    /**
     * Cleared by initStartAndRestData; together with started, it decides whether haveNextRound
     * counts an upcoming round.
     */
    public boolean countdownRestIn;
    public long endRoundTs;

    /**
     * Reset to false by initGameGroup; nothing else here changes it.
     */
    public boolean isShowChart;

    /**
     * groupId must be set before updateRoxsList runs, because each MemoryRoxsInteraction it builds
     * is created with groupId.
     */
    public MemoryGameGroup(RoxsGroup rg) {
        this.groupId = rg.groupId;
        updateRoxsList(rg.getAvailableRoxsList());
    }

    private void addMemoryRound(MemoryRound memoryRound) {
        rounds.add(memoryRound);
    }

    /**
     * Resets only the per-round cursor and timing fields; rounds, started and startTime are left
     * alone. Rox states are reset in place, not removed from the map.
     */
    private void initRoundData() {
        currentLevel = 0;
        currentCycle = 0;
        currRoxList.clear();
        currSequence.clear();
        sequenceIndex = 0;
        cycleState = CYCLE_STATE_IDLE;
        cycleStateTs = 0;
        lastCorrectTs = 0;
        lastHitsTs = 0;
        interruptTimeout = false;
        resetRoxState();
    }

    private void initStartAndRestData() {
        countdownBeganRound = false;
        countdownRestIn = false;
    }

    /**
     * Dropped silently when no round has been started.
     */
    public void addReactionTime(MemoryReactionTime rt) {
        MemoryRound mr = getLastRound();
        if (mr != null) {
            mr.addReactionTime(rt);
        }
    }

    public boolean canNextCycle() {
        MemoryRound mr = getLastRound();
        return mr != null && mr.canNextCycle();
    }

    public void consumeTrial() {
        MemoryRound mr = getLastRound();
        if (mr != null) {
            mr.consumeTrial();
        }
    }

    /**
     * True while sequenceIndex still points inside the sequence. For example, a 3-step sequence
     * continues at indexes 0, 1 and 2 and stops after sequenceIndexNext has run three times.
     */
    public boolean continueCycle() {
        return sequenceIndex < currSequence.size();
    }

    public boolean continueGame(boolean canNextLevel, int trailLimits) {
        MemoryRound mr = getLastRound();
        if (mr != null) {
            return mr.continueGame(canNextLevel, trailLimits);
        }
        return false;
    }

    /**
     * A correct tap moves both stamps, whereas wrongAction moves only lastHitsTs, so lastCorrectTs
     * keeps the time of the last correct step.
     */
    public void correctAction(long lastHitsTs) {
        this.lastCorrectTs = lastHitsTs;
        this.lastHitsTs = lastHitsTs;
    }

    /**
     * The input is copied first, so later changes to the caller's list do not alter the pool.
     * Picks are drawn with replacement, so a device can repeat: level 2 yields 3 picks. The
     * do-while always adds at least one pick, and Random.nextInt throws IllegalArgumentException
     * when the list is empty.
     */
    public void createSequence(List<SubRoxs> currRoxList, Random r) {
        this.currRoxList.clear();
        this.currRoxList.addAll(currRoxList);
        // 生成本次循环的顺序序列
        currSequence.clear();
        sequenceIndex = 0;
        do {
            int randomRox = r.nextInt(this.currRoxList.size());
            currSequence.add(this.currRoxList.get(randomRox));
        } while (currSequence.size() < currentLevel + 1);
    }

    /**
     * One clock reading stamps both fields and is returned, so the caller and the group share the
     * same start moment.
     */
    public long doMemorySequence() {
        final long ts = System.currentTimeMillis();
        lastCorrectTs = ts;
        lastHitsTs = ts;
        return ts;
    }

    /**
     * Returns the live internal list, not a copy; changing it changes the pool for the current
     * cycle.
     */
    public List<SubRoxs> getCurrRoxList() {
        return currRoxList;
    }

    /**
     * Live internal list; isCorrectRox and continueCycle read it directly.
     */
    public List<SubRoxs> getCurrSequence() {
        return currSequence;
    }

    public int getCurrentCycle() {
        return currentCycle;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getCycleState() {
        return cycleState;
    }

    /**
     * Returns 1 for a device that reports a laser and 0 otherwise.
     */
    public int getInteraction(SubRoxs roxs) {
        if (roxs.hasLaser()) {
            return 1;
        } else {
            return 0;
        }
    }

    public long getLastCorrectTs() {
        return lastCorrectTs;
    }

    public long getLastHitsTs() {
        return lastHitsTs;
    }

    // 获取最后一个回合对象
    public MemoryRound getLastRound() {
        MemoryRound round = null;
        if (rounds.size() > 0) {
            // The size check means an empty rounds list yields null without calling the helper;
            // callers rely on that null to skip their delegation.
            round = (MemoryRound) RecyclerLayoutHelper.fromEnd(rounds, 1);
        }
        return round;
    }

    public HashMap<String, MemoryRoxState> getMacRoxState() {
        return macRoxState;
    }

    /**
     * Any index outside 0 to size - 1, including negatives, returns null instead of throwing.
     */
    public MemoryRound getRoundByIndex(int index) {
        MemoryRound round = null;
        if (0 <= index && index < rounds.size()) {
            round = rounds.get(index);
        }
        return round;
    }

    /**
     * Returns 0 when no round exists.
     */
    public int getTaps() {
        MemoryRound mr = getLastRound();
        return mr != null ? mr.getTaps() : 0;
    }

    public int getWrongs() {
        MemoryRound mr = getLastRound();
        return mr != null ? mr.getWrongs() : 0;
    }

    // 0: 同一个roxs, 超过200ms
    // 1: 同一个roxs, 200ms以内
    // 2: 不是传感器触发的roxs
    // 3: 经过的时间不大于0
    // 4: 不是"By tap"模式
    public int handleBySensor(String mode, SubRoxs roxs) {
        // Starts at 4, so any mode other than the exact, case-sensitive "By tap" returns 4; a null
        // mode is allowed. Elapsed time is measured from setBySensor. After resetBySensor,
        // bySensorTime is 0 and bySensorRox is null, so the result is 2. For the same device, 150
        // ms gives 1 and 350 ms gives 0; exactly 200 ms still gives 1.
        int byTap = 4;
        if ("By tap".equals(mode)) {
            long t = System.currentTimeMillis() - bySensorTime;
            if (t > 0) {
                if (bySensorRox != null && bySensorRox.equals(roxs)) {
                    Logger3.d("经过 " + t + "ms 点击拍开始");
                    if (t > 200) {
                        byTap = 0;
                    } else {
                        byTap = 1;
                    }
                } else {
                    byTap = 2;
                }
            } else {
                byTap = 3;
            }
        }
        return byTap;
    }

    /**
     * A boundPoint of 0 always answers true and 1 always answers false; larger values cap the
     * total count. When isJustStart is set and neither a rest countdown nor a round is running,
     * the round about to start is counted ahead of time. For example, boundPoint 3 with 2 rounds
     * gives realSize 3 and returns false.
     */
    public boolean haveNextRound(int boundPoint, boolean isJustStart) {
        if (boundPoint == 0) {
            return true;
        } else if (boundPoint == 1) {
            return false;
        } else {
            int realSize = isJustStart && !countdownRestIn && !started ? rounds.size() + 1 : rounds.size();
            // 总回合数限制
            return realSize < boundPoint;
        }
    }

    /**
     * Matches only when the state was entered at exactly iotTs, the value setCycleState returned.
     * Any later setCycleState, even to the same state, makes this false.
     */
    public boolean inCurrentState(int state, long iotTs) {
        return cycleState == state && cycleStateTs == iotTs;
    }

    // 清除所有数据
    public void initGameGroup() {
        started = false;
        startTime = 0;
        initRoundData();
        initStartAndRestData();
        isShowChart = false;
        disconnectedSubRoxsList.removeAll(subRoxsList);
    }

    /**
     * In reverse mode the expected device is mirrored: in a 4-step sequence, sequenceIndex 0
     * checks element 3 and index 3 checks element 0. Precondition: continueCycle is true,
     * otherwise get throws IndexOutOfBoundsException.
     */
    public boolean isCorrectRox(SubRoxs roxs, boolean reverse) {
        int size = currSequence.size();
        int index = reverse ? size - 1 - sequenceIndex : sequenceIndex;
        return currSequence.get(index).equals(roxs);
    }

    // 是否在休眠中
    public boolean isDoze(SubRoxs roxs) {
        for (MemoryRoxsInteraction ri : roxsInteractions) {
            if (ri.subRoxs.equals(roxs)) {
                return ri.isDoze();
            }
        }
        return false;
    }

    public boolean isInterruptTimeout() {
        return interruptTimeout;
    }

    // 判断roxs是否等待拍击
    public boolean isWaitTap(SubRoxs roxs) {
        // A device with no state entry is never waiting.
        final MemoryRoxState rs = macRoxState.get(roxs.mac);
        return rs != null && rs.isWaitTap();
    }

    /**
     * The round advances itself, then the group mirrors its level and cycle; createSequence uses
     * that level for the next sequence length.
     */
    public void nextCycle() {
        MemoryRound memoryRound = getLastRound();
        if(memoryRound != null){
            memoryRound.nextCycle();
            currentLevel = memoryRound.getCurrentLevel();
            currentCycle = memoryRound.getCurrentCycle();
        }
    }

    public void resetBySensor() {
        bySensorTime = 0;
        bySensorRox = null;
    }

    public void resetRoxState() {
        for (final Map.Entry<String, MemoryRoxState> stateEntry : macRoxState.entrySet()) {
            stateEntry.getValue().resetRoxState();
        }
    }

    /**
     * completeCycle runs when the index leaves the last element and before the increment, so it
     * fires once per pass. With size 3, the call at index 2 completes the cycle and moves the
     * index to 3.
     */
    public void sequenceIndexNext() {
        if (sequenceIndex == currSequence.size() - 1) {
            // 序列的最后一个
            MemoryRound mr = getLastRound();
            if (mr != null) {
                mr.completeCycle();
            }
        }
        sequenceIndex++;
    }

    /**
     * Records the device and the current time that handleBySensor compares against.
     */
    public void setBySensor(SubRoxs sensorRox) {
        this.bySensorTime = System.currentTimeMillis();
        this.bySensorRox = sensorRox;
    }

    /**
     * Entering DO clears both tap stamps and the timeout flag so each response phase starts fresh;
     * other states keep them. The returned stamp is the key for inCurrentState.
     */
    public long setCycleState(int state) {
        cycleState = state;
        cycleStateTs = System.currentTimeMillis();
        if (state == CYCLE_STATE_DO) {
            // 重置时刻数据
            lastCorrectTs = 0;
            lastHitsTs = 0;
            interruptTimeout = false;
        }
        return cycleStateTs;
    }

    public void setInterruptTimeout() {
        interruptTimeout = true;
    }

    /**
     * Unlike startRoundSecond, this keeps the cursor fields, rox states and countdown flags as
     * they were.
     */
    public void startRound(MemoryRound memoryRound) {
        started = true;
        startTime = System.currentTimeMillis();
        addMemoryRound(memoryRound);
    }

    /**
     * Cursor and countdown flags are reset before appending, so the new round starts at level 0
     * with an empty sequence; earlier rounds stay in the list.
     */
    public void startRoundSecond(MemoryRound memoryRound) {
        started = true;
        startTime = System.currentTimeMillis();
        initRoundData();
        initStartAndRestData();
        addMemoryRound(memoryRound);
    }

    /**
     * 拍后操作
     */
    public void tapAfter(SubRoxs roxs) {
        // Does nothing for a device that never got a state entry.
        final MemoryRoxState rs = macRoxState.get(roxs.mac);
        if (rs != null) {
            // 重置该Roxs的状态
            rs.resetRoxState();
        }
    }

    /**
     * 超时禁拍
     */
    public void timeoutBanTap() {
        // Sets state 2 on every registered device; devices without an entry are unaffected.
        for (final Map.Entry<String, MemoryRoxState> stateEntry : macRoxState.entrySet()) {
            stateEntry.getValue().setState(2);
        }
    }

    @Override
    public String toString() {
        // Lists every field of this class except bySensorTime, then the inherited group fields.
        return "MemoryGameGroup{" +
                "roxsInteractions=" + roxsInteractions +
                ", rounds=" + rounds +
                ", started=" + started +
                ", startTime=" + startTime +
                ", currentLevel=" + currentLevel +
                ", currentCycle=" + currentCycle +
                ", currRoxList=" + currRoxList +
                ", currSequence=" + currSequence +
                ", sequenceIndex=" + sequenceIndex +
                ", cycleState=" + cycleState +
                ", cycleStateTs=" + cycleStateTs +
                ", lastCorrectTs=" + lastCorrectTs +
                ", lastHitsTs=" + lastHitsTs +
                ", interruptTimeout=" + interruptTimeout +
                ", macRoxState=" + macRoxState +
                ", bySensorRox=" + bySensorRox +
                ", countdownBeganRound=" + countdownBeganRound +
                ", countdownRestIn=" + countdownRestIn +
                ", endRoundTs=" + endRoundTs +
                ", isShowChart=" + isShowChart +
                ", groupId=" + groupId +
                ", subRoxsList=" + subRoxsList +
                ", disconnectedSubRoxsList=" + disconnectedSubRoxsList +
                ", statisticsTotalTime=" + statisticsTotalTime +
                '}';
    }

    /**
     * Creates the entry with state 1 the first time a MAC is seen; otherwise it overwrites both
     * the time and the state on the existing entry.
     */
    public void updateRoxState(SubRoxs roxs, long time) {
        final MemoryRoxState rs = macRoxState.get(roxs.mac);
        if (rs == null) {
            MemoryRoxState ust = new MemoryRoxState(roxs, time, 1);
            macRoxState.put(roxs.mac, ust);
        } else {
            rs.setRoxState(time, 1);
        }
    }

    @Override
    public void updateRoxsList(List<SubRoxs> roxsList) {
        super.updateRoxsListBefore(roxsList);
        this.subRoxsList = roxsList;
        if (CollectionUtils.isEmpty(roxsInteractions)) {
            for (SubRoxs sr : roxsList) {
                roxsInteractions.add(new MemoryRoxsInteraction(groupId, sr));
            }
        }
    }

    /**
     * Sets state 1 without changing the stored time and, unlike the two-argument overload, never
     * creates an entry.
     */
    public void updateRoxState(SubRoxs roxs) {
        final MemoryRoxState rs = macRoxState.get(roxs.mac);
        if (rs != null) {
            rs.setState(1);
        }
    }

    /**
     * Only the hit stamp moves, so lastCorrectTs still holds the last correct step.
     */
    public void wrongAction(long lastHitsTs) {
        this.lastHitsTs = lastHitsTs;
    }

    /**
     * Ignores the timestamp, so it matches any entry into the state.
     */
    public boolean inCurrentState(int state) {
        return cycleState == state;
    }

    /**
     * Source-retention marker with no members; it is not present at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }
}
