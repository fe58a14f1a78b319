/*
 * Feeds LedProgramReactionTime entries into a LedProgramRound, then reads back the per-type
 * counters and the mean reaction time.
 */
package com.obdadex.roxs2.model.ledprogram;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** LED program rounds: counters follow the entry type; the average leaves wrong taps out. */
public class LedProgramRoundTest {
    @Test
    public void countersFollowTheEntryType() {
        LedProgramRound round = new LedProgramRound();
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.RIGHTS, 100));
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.RIGHTS, 100));
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.WRONGS, 100));
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.MISSES, 100));
        // Four entries give 2 + 1 + 1 = 4, one counter step per entry, chosen by the entry's type.
        assertEquals(2, round.rightTaps);
        assertEquals(1, round.wrongTaps);
        assertEquals(1, round.misses);
    }

    @Test
    public void averageCountsRightsAndMissesButNotWrongs() {
        LedProgramRound round = new LedProgramRound();
        // An empty round yields 0 instead of dividing by zero.
        assertEquals(0, round.getAvgReactionTime());
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.RIGHTS, 200));
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.WRONGS, 5000));
        round.addReactionTime(new LedProgramReactionTime(LedProgramReactionTime.MISSES, 401));
        // Only RIGHTS 200 and MISSES 401 count: 601 / 2 = 300.5, truncated to 300; with WRONGS
        // 5000 included it would be 1867.
        assertEquals(300, round.getAvgReactionTime());
    }
}
