/*
 * Collects one round's reaction events and keeps the right, wrong and miss counters in step with
 * them as each event is added.
 */
package com.obdadex.roxs2.model.ledprogram;

import app.collection.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LedProgramRound implements Serializable {

    private static final long serialVersionUID = -813944945103312771L;

    public long totalTime;
    public int rightTaps;
    public int wrongTaps;
    public int misses;

    private final ArrayList<LedProgramReactionTime> reactionTime = new ArrayList<>();

    /**
     * Every event raises exactly one counter. A type that is neither right nor wrong counts as a
     * miss.
     */
    public void addReactionTime(LedProgramReactionTime data) {
        reactionTime.add(data);
        if (data.rights()) rightTaps += 1;
        else if (data.wrongs()) wrongTaps += 1;
        else misses += 1;
    }

    // 只算 rights 和 misses 的平均时间
    public long getAvgReactionTime() {
        // Example: a right at 300, a miss at 1000 and a wrong at 200 give (300 + 1000) / 2 = 650.
        // Integer division truncates, and with no rights or misses the result is 0.
        long total = 0;
        int size = 0;
        if (!CollectionUtils.isEmpty(reactionTime)) {
            for (LedProgramReactionTime data : reactionTime) {
                if (data.rights() || data.misses()) {
                    size += 1;
                    total += data.time;
                }
            }
            if (size > 0) {
                total /= size;
            }
        }
        return total;
    }

    /**
     * Returns the live list; adding to it directly skips the counter updates in addReactionTime.
     */
    public ArrayList<LedProgramReactionTime> getReactionTime() {
        return reactionTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public int getRightTaps() {
        return rightTaps;
    }

    public int getWrongTaps() {
        return wrongTaps;
    }

    public int getMisses() {
        return misses;
    }

    @Override
    public String toString() {
        return "LedProgramRound{" +
                "totalTime=" + totalTime +
                ", rightTaps=" + rightTaps +
                ", wrongTaps=" + wrongTaps +
                ", misses=" + misses +
                ", reactionTime=" + reactionTime +
                '}';
    }
}
