/*
 * Checks how BodyControlRound averages its reaction times: entries with a time of zero are left
 * out of both the sum and the count.
 */
package com.obdadex.roxs2.model.bodycontrol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Body control's round average skips zero times in the count. */
public class BodyControlRoundTest {
    @Test
    public void averageSkipsZeroTimes() {
        BodyControlRound round = new BodyControlRound();
        round.addReactionTime(new BodyControlReactionTime(BodyControlReactionTime.TAP, 300));
        round.addReactionTime(new BodyControlReactionTime(BodyControlReactionTime.DROPS, 0));
        round.addReactionTime(new BodyControlReactionTime(BodyControlReactionTime.MISS, 500));
        // (300 + 500) / 2 = 400; if the zero DROPS entry were counted, the result would be 800 / 3
        // = 266.
        assertEquals(400, round.getAvgReactionTime());
    }

    @Test
    public void averageIsZeroWhenEveryTimeIsZero() {
        BodyControlRound round = new BodyControlRound();
        // A round with no entries, or with only zero times, gives 0 instead of dividing by zero.
        assertEquals(0, round.getAvgReactionTime());
        round.addReactionTime(new BodyControlReactionTime(BodyControlReactionTime.DROPS, 0));
        assertEquals(0, round.getAvgReactionTime());
    }
}
