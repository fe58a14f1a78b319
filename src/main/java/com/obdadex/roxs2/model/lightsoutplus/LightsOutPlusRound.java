package com.obdadex.roxs2.model.lightsoutplus;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Class LightsOutPlusRound.
 */
public class LightsOutPlusRound implements Serializable {
    private static final long serialVersionUID = -6254693183837988251L;

    /** The reaction time. */
    private final ArrayList<Long> reactionTime = new ArrayList<>();

    /** The total time. */
    public long totalTime;

    /** The cycle. */
    public int cycle = 1;

    public boolean isShowChart;

    /**
     * Adds the reaction time.
     *
     * @param reactionTime the reaction time
     */
    public void addReactionTime(long reactionTime) {
        this.reactionTime.add(reactionTime);
    }

    /**
     * Recomputes the sum from zero, so calling it again does not count times twice.
     */
    public void calculateTotalTime() {
        totalTime = 0;

        for (Long reactionTime : reactionTime) {
            totalTime += reactionTime;
        }
    }

    /**
     * Gets the avg reaction time.
     *
     * @return the avg reaction time
     */
    public long getAvgReactionTime() {
        // An empty list gives 0. Integer division drops the remainder, so 100 and 101 average to
        // 100.
        long avgTime = 0;

        if (!CollectionUtils.isEmpty(reactionTime)) {
            for (Long reactionTime : reactionTime) {
                avgTime += reactionTime;
            }

            avgTime = avgTime / reactionTime.size();
        }

        return avgTime;
    }

    /**
     * The current cycle counts only once totalTime is positive. Otherwise the previous one is
     * reported, which is 0 for a fresh round.
     */
    public int getEndCycleNum() {
        if (totalTime > 0) {
            return cycle;
        }

        return cycle - 1;
    }

    /**
     * Returns the internal list, so additions made through it change this round.
     */
    public ArrayList<Long> getReactionTime() {
        return reactionTime;
    }
}
