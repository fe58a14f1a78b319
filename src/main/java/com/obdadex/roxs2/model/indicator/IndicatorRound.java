/*
 * Statistics for one round, plus the ordered list of reaction-time entries added during it. The
 * totals and counts are public fields set by outside code. This class computes only the average
 * reaction time.
 */
package com.obdadex.roxs2.model.indicator;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class IndicatorRound implements Serializable {

    private static final long serialVersionUID = 2818804636403234562L;
    public long totalTime;
    public long bestTime;
    public int taps;
    public int mostTaps;
    public int misses;
    public ArrayList<IndicatorReactionTime> reactionTime = new ArrayList<>();

    public void addReactionTime(IndicatorReactionTime time) {
        reactionTime.add(time);
    }

    /**
     * Sums every entry, misses included, then uses integer division, so the fraction is truncated.
     * Example: 100 and 101 give 100. An empty list gives 0 rather than dividing by zero.
     */
    public long getAvgReactionTime() {
        long avgSeconds = 0;
        if (!CollectionUtils.isEmpty(reactionTime)) {
            for (IndicatorReactionTime time : reactionTime) {
                avgSeconds += time.time;
            }
            avgSeconds = avgSeconds / reactionTime.size();
        }
        return avgSeconds;
    }

    /**
     * Returns the live list, so changes made by the caller alter this round.
     */
    public ArrayList<IndicatorReactionTime> getReactionTime() {
        return reactionTime;
    }

    @Override
    public String toString() {
        return "IndicatorRound{" +
                "totalTime=" + totalTime +
                ", bestTime=" + bestTime +
                ", taps=" + taps +
                ", mostTaps=" + mostTaps +
                ", misses=" + misses +
                ", reactionTime=" + reactionTime +
                '}';
    }
}
