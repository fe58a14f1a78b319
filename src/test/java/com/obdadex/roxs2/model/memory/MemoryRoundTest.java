/*
 * Drives MemoryRound through nextCycle, completeCycle, consumeTrial and continueGame. It checks
 * the level and cycle position, the finished level, the trial limits and the mean reaction time.
 * Trials only count once nextCycle has opened a cycle.
 */
package com.obdadex.roxs2.model.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Memory rounds: levels and cycles, trial limits, the finished level and the average. */
public class MemoryRoundTest {
    @Test
    public void cyclesRunPerLevelThenTheLevelGoesUp() {
        MemoryRound round = new MemoryRound(4, 3, 2);
        // With (4, 3, 2) the first nextCycle opens level 3, cycle 1; two cycles later level 4
        // starts, and once its second cycle opens, canNextCycle is false.
        round.nextCycle();
        assertEquals(3, round.getCurrentLevel());
        assertEquals(1, round.getCurrentCycle());
        round.nextCycle();
        assertEquals(3, round.getCurrentLevel());
        assertEquals(2, round.getCurrentCycle());
        round.nextCycle();
        assertEquals(4, round.getCurrentLevel());
        assertEquals(1, round.getCurrentCycle());
        assertEquals(2, round.getLevelList().size());
        assertTrue(round.canNextCycle());
        round.nextCycle();
        assertFalse(round.canNextCycle());
    }

    @Test
    public void finishLevelIsTheNewestLevelWhoseLastCycleCompleted() {
        MemoryRound round = new MemoryRound(5, 1, 2);
        round.nextCycle();
        round.completeCycle();
        // Level 1 has two cycles and only its first is done, so no level is finished yet.
        assertEquals(0, round.getFinishLevel());
        round.nextCycle();
        round.completeCycle();
        assertEquals(1, round.getFinishLevel());
        round.nextCycle();
        round.nextCycle();
        // Level 2's first cycle was never completed, yet completing its last cycle makes 2 the
        // finished level.
        round.completeCycle();
        assertEquals(2, round.getFinishLevel());
    }

    @Test
    public void trialLimitCoversTheRoundOrTheCurrentLevel() {
        MemoryRound round = new MemoryRound(5, 1, 1);
        round.consumeTrial();
        assertEquals(0, round.getTotalTrials());
        // Before any cycle, a limit of 2 already stops play, while a limit of 0 does not.
        assertFalse(round.continueGame(false, 2));
        assertTrue(round.continueGame(false, 0));
        round.nextCycle();
        round.consumeTrial();
        round.nextCycle();
        round.consumeTrial();
        assertEquals(2, round.getTotalTrials());
        // true counts the whole round: 2 trials against a limit of 2. false counts only level 2,
        // which has 1 trial until the next consumeTrial.
        assertFalse(round.continueGame(true, 2));
        assertTrue(round.continueGame(false, 2));
        round.consumeTrial();
        assertFalse(round.continueGame(false, 2));
    }

    @Test
    public void wrongTapsAreCountedButNotAveraged() {
        MemoryRound round = new MemoryRound(5, 1, 1);
        assertEquals(0, round.getAvgReactionTime());
        round.addReactionTime(new MemoryReactionTime(MemoryReactionTime.TAP, 1000));
        round.addReactionTime(new MemoryReactionTime(MemoryReactionTime.WRONG, 9000));
        round.addReactionTime(new MemoryReactionTime(MemoryReactionTime.TAP, 1001));
        assertEquals(2, round.getTaps());
        assertEquals(1, round.getWrongs());
        // The WRONG 9000 is left out: (1000 + 1001) / 2 = 1000.5, truncated to 1000.
        assertEquals(1000, round.getAvgReactionTime());
    }
}
