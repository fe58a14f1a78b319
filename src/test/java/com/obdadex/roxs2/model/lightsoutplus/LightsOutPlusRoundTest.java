/*
 * Checks LightsOutPlusRound's total and mean over the recorded times, and the cycle count it
 * reports at the end.
 */
package com.obdadex.roxs2.model.lightsoutplus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Lights out plus rounds: total and average of the times, and the cycle reached. */
public class LightsOutPlusRoundTest {
    @Test
    public void totalIsRecomputedAndAverageTruncates() {
        LightsOutPlusRound round = new LightsOutPlusRound();
        assertEquals(0, round.getAvgReactionTime());
        round.addReactionTime(1000);
        round.addReactionTime(2001);
        round.calculateTotalTime();
        round.calculateTotalTime();
        // Calling calculateTotalTime twice still gives 1000 + 2001 = 3001, not 6002, so it
        // recomputes the total instead of adding to it.
        assertEquals(3001, round.totalTime);
        // 3001 / 2 = 1500.5, truncated to 1500.
        assertEquals(1500, round.getAvgReactionTime());
    }

    @Test
    public void endCycleCountsTheCurrentCycleOnlyOnceTimeIsRecorded() {
        LightsOutPlusRound round = new LightsOutPlusRound();
        round.cycle = 3;
        // While totalTime is 0, the cycle in progress is not counted (3 - 1 = 2); once any time is
        // recorded, it is.
        assertEquals(2, round.getEndCycleNum());
        round.totalTime = 1;
        assertEquals(3, round.getEndCycleNum());
    }
}
