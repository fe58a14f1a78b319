/*
 * Checks IndicatorRound's mean reaction time over TAP and MISS entries, including an empty round.
 */
package com.obdadex.roxs2.model.indicator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Indicator's round average: every entry counts, misses included, truncated. */
public class IndicatorRoundTest {
    @Test
    public void averageCountsMissesAndTruncates() {
        IndicatorRound round = new IndicatorRound();
        assertEquals(0, round.getAvgReactionTime());
        round.addReactionTime(new IndicatorReactionTime(IndicatorReactionTime.TAP, 300));
        round.addReactionTime(new IndicatorReactionTime(IndicatorReactionTime.MISS, 450));
        round.addReactionTime(new IndicatorReactionTime(IndicatorReactionTime.TAP, 200));
        // (300 + 450 + 200) / 3 = 950 / 3 = 316.67, truncated to 316; without the miss the result
        // would be 250.
        assertEquals(316, round.getAvgReactionTime());
    }
}
