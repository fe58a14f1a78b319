/*
 * Counters for one level of a MemoryRound: the fixed level number, trials added through
 * consumeTrial, and a complete flag that completeCycle sets on the final cycle and getFinishLevel
 * reads.
 */
package com.obdadex.roxs2.model.memory;

import java.io.Serializable;

public class MemoryRoundLevel implements Serializable {

    private static final long serialVersionUID = 1530310895833942031L;
    private final int level;
    private int trials;
    private boolean complete;

    public MemoryRoundLevel(int level) {
        this.level = level;
    }

    public void addTrials() {
        ++trials;
    }

    public int getLevel() {
        return level;
    }

    public int getTrials() {
        return trials;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
