package com.obdadex.roxs2.activity.game.ledprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramRound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LED Program from the program card to its settlement: two timed rounds, each lit pod tapped. */
@RunWith(RobolectricTestRunner.class)
public class LedProgramGameTest {
    @Test
    public void twoTimedRoundsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(47);
        assertTrue(run.playTimedRounds(47, 3) instanceof GameLedProgramSettlementActivity);
        LedProgramGameGroup group = (LedProgramGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        int counted = 0;
        for (Object each : group.rounds) {
            LedProgramRound round = (LedProgramRound) each;
            assertEquals(3000, round.totalTime);
            assertTrue(round.rightTaps > 0);
            counted += round.rightTaps + round.wrongTaps;
        }
        // a tap on a right signal is saved as a hit, one on a wrong signal as a wrong hit
        assertEquals(counted, GameRun.events(2) + GameRun.events(201));
        assertEquals(1, run.usageReports());
        run.stop();
    }
}
