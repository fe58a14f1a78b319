/*
 * Fills a CompetitionRound with reaction times tagged by player and checks both the per-player
 * results made by settlementRoundData and the round-wide tap counts. Players are looked up by
 * equal value, not by the same instance.
 */
package com.obdadex.roxs2.model.competition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Beat Me rounds: per-player taps, misses and averages, and the round's tap totals. */
public class CompetitionRoundTest {
    private final CompetitionPlayer red = new CompetitionPlayer(1, 1, "ff0000");
    private final CompetitionPlayer blue = new CompetitionPlayer(1, 2, "0000ff");

    /**
     * Red gets TAP 300, MISS 301 and TAP 301; blue gets one TAP of 500.
     */
    private CompetitionRound playedRound() {
        CompetitionRound round = new CompetitionRound();
        round.addReactionTime(new CompetitionReactionTime(CompetitionReactionTime.TAP, 300), red);
        round.addReactionTime(new CompetitionReactionTime(CompetitionReactionTime.MISS, 301), red);
        round.addReactionTime(new CompetitionReactionTime(CompetitionReactionTime.TAP, 301), red);
        round.addReactionTime(new CompetitionReactionTime(CompetitionReactionTime.TAP, 500), blue);
        return round;
    }

    @Test
    public void settlementGivesEachPlayerTapsMissesAndTruncatedAverage() {
        CompetitionRound round = playedRound();
        round.totalTime = 30000;
        round.settlementRoundData();
        // A new but equal player finds red's result, so the lookup goes by value.
        CompetitionPlayerResult redResult = round.getPlayerResult(new CompetitionPlayer(1, 1, "ff0000"));
        assertEquals(2, redResult.taps);
        assertEquals(1, redResult.misses);
        // Only taps are averaged: (300 + 301) / 2 = 300.5, truncated to 300; the miss of 301 is
        // left out.
        assertEquals(300, redResult.avgReactionTime);
        assertEquals(30000, redResult.totalTime);
        assertEquals(1, round.getPlayerResult(blue).taps);
        // A player with no reactions gets a result with zero taps rather than no result.
        assertEquals(0, round.getPlayerResult(new CompetitionPlayer(2, 1, "00ff00")).taps);
    }

    @Test
    public void tapTotalsAndPerPlayerCounts() {
        CompetitionRound round = playedRound();
        // The maximum is red's 2 taps against blue's 1; the total of 3 adds taps only and skips
        // red's miss.
        assertEquals(2, round.getMaxTaps());
        assertEquals(3, round.getTotalTaps());
        // The pair is {taps, misses}.
        assertArrayEquals(new int[]{2, 1}, round.getTapsMissByAthlete(red));
        assertEquals("2", round.getTapsAndAvgReactionByAthlete(red)[0]);
    }

    @Test
    public void playerWithoutReactionsGetsZeroes() {
        CompetitionRound round = new CompetitionRound();
        assertEquals(0, round.getMaxTaps());
        assertArrayEquals(new int[]{0, 0}, round.getTapsMissByAthlete(red));
        // With no reactions the average is shown as the zero time string.
        assertArrayEquals(new String[]{"0", "00'00\"00"}, round.getTapsAndAvgReactionByAthlete(red));
    }
}
