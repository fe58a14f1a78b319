package com.obdadex.roxs2.activity.game.ledprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramRound;

import com.obdadex.roxs2.model.ledprogram.LedProgram;
import com.obdadex.roxs2.model.ledprogram.LedProgramRoxState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LED Program from the program card to its settlement: its rounds with taps, misses and timeouts. */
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

    /** The pod now showing a right (or a wrong) signal and waiting for a tap, as the athlete sees it; -1 if none. */
    private static int lit(LedProgramGameGroup group, boolean right) {
        for (LedProgramRoxState state : group.macRoxState.values()) {
            if (state.isWaitTap() && group.isRightSignal(state.getSignal()) == right) {
                return state.getSubRoxs().index;
            }
        }
        return -1;
    }

    /**
     * Each cycle shows one right and one wrong signal. A right signal nobody taps times out as a
     * miss, a wrong one times out without a miss; a tap on a wrong signal is a wrong tap, and with
     * the goal "one wrong tap" it ends the round.
     */
    @Test
    public void rightSignalsTimeOutAsMissesAndAWrongTapEndsTheRound() throws Exception {
        GameRun run = new GameRun(47);
        run.startGame(m -> {
            LedProgram model = (LedProgram) m;
            model.type = "wrongs";
            model.taps = 1;
            model.timeout = "1";
            model.delay = "1";
            model.rounds_set = 2;
            model.rest_time = 1;
        });
        LedProgramGameGroup group = (LedProgramGameGroup) App.instance.game.getGameGroups().get(0);
        // round 1: the first cycle times out, the wrong signal of the next one is tapped
        assertTrue(run.within(5000, () -> lit(group, false) != -1));
        run.idle(1300);
        assertTrue(run.within(5000, () -> lit(group, false) != -1));
        run.tap(lit(group, false), 150);
        // round 2: the right signal is tapped, then the wrong signal of the next cycle
        assertTrue(run.within(10000, () -> group.rounds.size() == 2 && lit(group, true) != -1));
        run.tap(lit(group, true), 150);
        assertTrue(run.within(5000, () -> lit(group, false) != -1));
        run.tap(lit(group, false), 150);
        assertTrue(run.waitNext(5) instanceof GameLedProgramSettlementActivity);

        assertEquals(2, group.rounds.size());
        LedProgramRound first = (LedProgramRound) group.rounds.get(0);
        LedProgramRound last = (LedProgramRound) group.rounds.get(1);
        assertEquals(0, first.rightTaps);
        assertEquals(1, first.wrongTaps);
        assertEquals(1, first.misses);
        assertEquals(1, last.rightTaps);
        assertEquals(1, last.wrongTaps);
        assertEquals(0, last.misses);
        assertEquals(1, GameRun.events(2));
        assertEquals(2, GameRun.events(201));
        assertEquals(1, GameRun.events(3));
        run.stop();
    }
}
