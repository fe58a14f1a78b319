/*
 * Tracks one memory round as a run of levels, each played for a fixed number of cycles, plus tap
 * statistics. nextCycle advances while canNextCycle holds, consumeTrial and continueGame count
 * attempts against a limit, addReactionTime records taps, and completeCycle marks a level done for
 * getFinishLevel. The last levelList entry always matches currentLevel, since nextCycle appends a
 * level exactly when currentLevel changes.
 */
package com.obdadex.roxs2.model.memory;

import app.collection.CollectionUtils;
import app.layout.RecyclerLayoutHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MemoryRound implements Serializable {
    private static final long serialVersionUID = 8181234417752341732L;
    private final List<MemoryRoundLevel> levelList = new ArrayList<>();
    private final List<MemoryReactionTime> reactionTime = new ArrayList<>();
    private final int maxLevel;
    private final int levelFrom;
    private final int cycles;
    private int currentLevel;
    private int currentCycle;
    /**
     * Counted only by consumeTrial, and only once a level exists.
     */
    private int total_trials;
    private int taps;
    private int wrongs;
    /**
     * Set from outside through setTotalTime; nothing in this class computes it.
     */
    private long totalTime;

    public MemoryRound(int maxLevel, int levelFrom, int cycles) {
        this.maxLevel = maxLevel;
        this.levelFrom = levelFrom;
        this.cycles = cycles;
    }

    private void addTaps() {
        taps++;
    }

    private void addWrongs() {
        wrongs++;
    }

    /**
     * Returns null until the first nextCycle creates a level; after that, the entry
     * RecyclerLayoutHelper.getFromEnd gives for offset 1.
     */
    private MemoryRoundLevel getLastLevel() {
        if (levelList.size() > 0) {
            return RecyclerLayoutHelper.getFromEnd(levelList, 1);
        }
        return null;
    }

    /**
     * Each reaction is kept for the average and bumps exactly one of wrongs or taps.
     */
    public void addReactionTime(MemoryReactionTime reactionTime) {
        this.reactionTime.add(reactionTime);

        if (reactionTime.isWrong()) {
            addWrongs();
        } else {
            addTaps();
        }
    }

    /**
     * False only on the last cycle of the last level: with levelFrom 1, maxLevel 3 and cycles 2 it
     * turns false at level 3 cycle 2. Before any nextCycle currentCycle is 0, so it is true
     * whenever cycles is above 0.
     */
    public boolean canNextCycle() {
        return currentCycle < cycles || currentLevel < maxLevel;
    }

    /**
     * Sets the flag only on the level's final cycle; earlier calls change nothing.
     */
    public void completeCycle() {
        if (currentCycle >= cycles) {
            MemoryRoundLevel level = getLastLevel();
            if (level != null) {
                level.setComplete(true);
            }
        }
    }

    public void consumeTrial() {
        MemoryRoundLevel level = getLastLevel();
        if (level != null) {
            level.addTrials();
            total_trials++;
        }
    }

    /**
     * With isRepeatTrial the limit applies to trials summed over the round, otherwise to those of
     * the current level; e.g. maxTrials 3 with 3 trials returns false. With no level yet the
     * result is false.
     */
    public boolean continueGame(boolean isRepeatTrial, int maxTrials) {
        if (maxTrials == 0) {
            return true; //为0 是Never Stop
        }

        if (isRepeatTrial) {
            return total_trials < maxTrials;
        } else {
            MemoryRoundLevel level = getLastLevel();
            if (level != null) {
                return level.getTrials() < maxTrials;
            }
        }
        return false;
    }

    /**
     * Integer mean of correct reactions only, e.g. 300 and 451 ms give 375; 0 when none are
     * correct. The local totalTime shadows the field, which stays untouched.
     */
    public long getAvgReactionTime() {
        if (!CollectionUtils.isEmpty(reactionTime)) {
            long totalTime = 0;
            int count = 0;
            for (MemoryReactionTime time : reactionTime) {
                if (!time.isWrong()) {
                    totalTime += time.getTime();
                    count++;
                }
            }

            if (count > 0) {
                return totalTime / count;
            }
        }
        return 0;
    }

    public int getCurrentCycle() {
        return currentCycle;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Scans newest first, so the latest completed level wins; 0 if none was completed.
     */
    public int getFinishLevel() {
        for (int i = levelList.size() - 1; i >= 0; i--) {
            MemoryRoundLevel level = levelList.get(i);
            if (level.isComplete()) {
                return level.getLevel();
            }
        }
        return 0;
    }

    public List<MemoryRoundLevel> getLevelList() {
        return levelList;
    }

    public List<MemoryReactionTime> getReactionTime() {
        return reactionTime;
    }

    public int getTaps() {
        return taps;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public int getTotalTrials() {
        return total_trials;
    }

    public int getWrongs() {
        return wrongs;
    }

    /**
     * The first call starts at levelFrom, cycle 1; later calls bump the cycle or, after the last
     * one, move up a level, reset the cycle to 1 and append that level's record. maxLevel is not
     * checked here; canNextCycle is where it is compared.
     */
    public void nextCycle() {
        if (levelList.size() == 0) {
            currentLevel = levelFrom;
            currentCycle = 1;

            levelList.add(new MemoryRoundLevel(currentLevel));
        } else if (currentCycle >= cycles) {
            ++currentLevel;
            currentCycle = 1;

            levelList.add(new MemoryRoundLevel(currentLevel));
        } else {
            ++currentCycle;
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        return RecyclerLayoutHelper.appendAndBuild(new StringBuilder("MemoryRound{maxLevel=").append(maxLevel)
                .append(", levelFrom=").append(levelFrom)
                .append(", cycles=").append(cycles)
                .append(", currentLevel=").append(currentLevel)
                .append(", currentCycle=").append(currentCycle)
                .append(", levelList=").append(levelList)
                .append(", total_trials=").append(total_trials)
                .append(", taps=").append(taps)
                .append(", wrongs=").append(wrongs)
                .append(", totalTime=").append(totalTime)
                .append(", reactionTime="), reactionTime, '}');
    }
}
