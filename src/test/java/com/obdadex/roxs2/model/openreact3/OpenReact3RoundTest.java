/*
 * Checks OpenReact3Round's mean reaction time over TAP and MISS entries, and its 0 for an empty
 * round.
 */
package com.obdadex.roxs2.model.openreact3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** OpenReact3's round average: every entry counts, misses included, truncated. */
public class OpenReact3RoundTest {
    @Test
    public void averageCountsMissesAndTruncates() {
        OpenReact3Round round = new OpenReact3Round();
        assertEquals(0, round.getAvgReactionTime());
        round.addReactionTime(new OpenReact3ReactionTime(OpenReact3ReactionTime.TAP, 100));
        round.addReactionTime(new OpenReact3ReactionTime(OpenReact3ReactionTime.MISS, 101));
        round.addReactionTime(new OpenReact3ReactionTime(OpenReact3ReactionTime.TAP, 102));
        // (100 + 101 + 102) / 3 = 303 / 3 = 101.
        assertEquals(101, round.getAvgReactionTime());
    }
}
