/*
 * Accumulates the results of one round: tap, drop and miss counters, a total time, and a list of
 * reaction events. The list is appended to one event at a time and averaged on request.
 */
package com.obdadex.roxs2.model.bodycontrol;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BodyControlRound implements Serializable {
    private static final long serialVersionUID = 7771828349746920054L;
    public long totalTime;

    public int taps;
    public int drops;
    public int misses;
    /**
     * Created once and final; events are added through addReactionTime.
     */
    private final ArrayList<BodyControlReactionTime> reactionTime = new ArrayList<>();

    public BodyControlRound() {
    }

    public void addReactionTime(BodyControlReactionTime reactionTime) {
        this.reactionTime.add(reactionTime);
    }

    /**
     * Sums all times but divides only by the count of non-zero ones, so zero entries count toward
     * neither. Times 300, 0 and 500 give 800 / 2 = 400. An empty list, or one where every time is
     * zero, returns 0.
     */
    public long getAvgReactionTime() {
        long reactionTime = 0;
        int i = 0;
        if (!CollectionUtils.isEmpty(this.reactionTime)) {
            for (BodyControlReactionTime time : this.reactionTime) {
                reactionTime += time.time;
                if (time.time != 0) {
                    i++;
                }
            }
            if (i != 0) {
                return reactionTime / i;
            }
        }
        return 0;
    }

    /**
     * Returns the round's own list, so changes made by a caller alter this round.
     */
    public ArrayList<BodyControlReactionTime> getReactionTime() {
        return reactionTime;
    }

    @Override
    public String toString() {
        return "BodyControlRound{" +
                "totalTime=" + totalTime +
                ", taps=" + taps +
                ", drops=" + drops +
                ", misses=" + misses +
                ", reactionTime=" + reactionTime +
                '}';
    }
}
