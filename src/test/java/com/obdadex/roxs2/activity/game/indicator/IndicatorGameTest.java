package com.obdadex.roxs2.activity.game.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorRound;

import com.obdadex.roxs2.model.indicator.Indicator;
import com.obdadex.roxs2.model.indicator.IndicatorReactionTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Indicator from the program card to its settlement: its rounds with taps, misses and timeouts. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorGameTest {
    @Test
    public void twoTimedRoundsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(49);
        assertTrue(run.playTimedRounds(49, 3) instanceof GameIndicatorSettlementActivity);
        IndicatorGameGroup group = (IndicatorGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        int counted = 0;
        for (Object each : group.rounds) {
            IndicatorRound round = (IndicatorRound) each;
            assertEquals(3000, round.totalTime);
            assertTrue(round.taps > 0);
            assertEquals(0, round.misses);
            counted += round.taps;
        }
        // every hit the rounds count is a saved hit event
        assertEquals(counted, GameRun.events(2));
        assertEquals(1, run.usageReports());
        run.stop();
    }

    /**
     * Only a tap on the lit target scores: one on another pod counts nothing, a target nobody taps
     * times out as a miss of the timeout's length, and with a goal of one tap the tap ends the round.
     */
    @Test
    public void anUntappedTargetTimesOutAsAMiss() throws Exception {
        GameRun run = new GameRun(49);
        run.startGame(m -> {
            Indicator model = (Indicator) m;
            model.type = Indicator.TAPS;
            model.taps = 1;
            model.timeout = "1";
            model.delay = "1";
            model.rounds_set = 2;
            model.rest_time = 1;
        });
        // round 1: another pod is tapped, the target times out, the next target is tapped
        int lit = run.nextLit("80", 5000);
        run.tap(lit % 3 + 1, 100);
        run.idle(1300);
        run.mark();
        run.tap(run.nextLit("80", 3000), 150);
        // round 2 (after the rest and its count-in beeps): the first target is tapped
        IndicatorGameGroup group = (IndicatorGameGroup) App.instance.game.getGameGroups().get(0);
        assertTrue(run.within(10000, () -> group.rounds.size() == 2 && group.isWaitTap));
        run.tap(group.currentSubRoxs.index, 150);
        assertTrue(run.waitNext(10) instanceof GameIndicatorSettlementActivity);

        assertEquals(2, group.rounds.size());
        IndicatorRound first = (IndicatorRound) group.rounds.get(0);
        IndicatorRound last = (IndicatorRound) group.rounds.get(1);
        assertEquals(1, first.taps);
        assertEquals(1, first.misses);
        IndicatorReactionTime missed = first.reactionTime.get(0);
        assertTrue(missed.miss());
        assertEquals(1000, missed.time);
        assertEquals(1, last.taps);
        assertEquals(0, last.misses);
        assertEquals(2, GameRun.events(2));
        run.stop();
    }
}
