/*
 * Accumulates one round's results: callers set the public counters for time, taps and misses, and
 * they add reaction events through addReactionTime so getAvgReactionTime can average them.
 */
package com.obdadex.roxs2.model.openreact3;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class OpenReact3Round implements Serializable {
    private static final long serialVersionUID = -538888890498096839L;
    public long totalTime;
    public long bestTime;
    public int taps;
    public int mostTaps;
    public int misses;

    public ArrayList<OpenReact3ReactionTime> reactionTime = new ArrayList<>();

    public void addReactionTime(OpenReact3ReactionTime e) {
        reactionTime.add(e);
    }

    /**
     * Sums the time of every event, misses included, and divides by the count with integer
     * division, so times 100, 150 and 201 give 451 / 3 = 150. An empty list returns 0 rather than
     * dividing by zero.
     */
    public long getAvgReactionTime() {
        if (!CollectionUtils.isEmpty(reactionTime)) {
            long sum = 0;
            for (OpenReact3ReactionTime e : reactionTime) {
                sum += e.time;
            }
            return sum / reactionTime.size();
        }

        return 0;
    }

    public ArrayList<OpenReact3ReactionTime> getReactionTime() {
        return reactionTime;
    }

    @Override
    public String toString() {
        return "OpenReact3Round{" +
                "totalTime=" + totalTime +
                ", bestTime=" + bestTime +
                ", taps=" + taps +
                ", mostTaps=" + mostTaps +
                ", misses=" + misses +
                ", reactionTime=" + reactionTime +
                '}';
    }
}
