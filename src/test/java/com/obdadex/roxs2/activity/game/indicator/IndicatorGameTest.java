package com.obdadex.roxs2.activity.game.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Indicator from the program card to its settlement: two timed rounds, each lit pod tapped. */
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
}
