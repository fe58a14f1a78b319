/*
 * Collects one round's totals and its reaction-time records in the order they are added;
 * markCycleLastReactionTime flags one record taken from the end of that list.
 */
package com.obdadex.roxs2.model.sequenceplus;

import app.layout.RecyclerLayoutHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class SequencePlusRound implements Serializable {
    public long totalTime;
    public int taps;
    public int misses;
    public ArrayList<SequencePlusReactionTime> reactionTime = new ArrayList<>();

    private static final long serialVersionUID = -6277874006902679801L;

    public void addReactionTime(SequencePlusReactionTime reactionTime) {
        this.reactionTime.add(reactionTime);
    }

    @Override
    public String toString() {
        return "SequencePlusRound{" +
                "totalTime=" + totalTime +
                ", taps=" + taps +
                ", misses=" + misses +
                ", reactionTime=" + reactionTime +
                '}';
    }

    /**
     * Guarded so an empty round flags nothing and the helper is never asked for an element of an
     * empty list.
     */
    public void markCycleLastReactionTime() {
        if (reactionTime.size() > 0) {
            SequencePlusReactionTime lastRt = (SequencePlusReactionTime) RecyclerLayoutHelper.getFromEnd(reactionTime, 1);
            lastRt.setCycleLast(true);
        }

    }
}
