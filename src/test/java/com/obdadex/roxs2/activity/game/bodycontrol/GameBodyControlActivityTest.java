package com.obdadex.roxs2.activity.game.bodycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Body Control with the default setup (30 s, started from the app): the first pod (the hub's own)
 * is the balance board, armed by the app; each balance error it reports is booked as a drop; at
 * the end of the time the result and the settlement follow and the play is reported as used.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBodyControlActivityTest {
    @Test
    public void balanceErrorsFromThePodCountAsDropsUntilTheTimeIsUp() throws Exception {
        GameRun run = new GameRun(35, 2);
        assertTrue(run.startGame("btn_start_round", model -> { }) instanceof GameBodyControlActivity);
        run.idle(500);
        assertEquals(1, GameRun.events(103)); // the balance board is lit
        assertEquals(run.hub.mac, GameRun.eventRows(103).get(0).mac);
        run.hub.podEvent(4);
        run.idle(2500);
        run.hub.podEvent(5); // only an error is a drop
        run.hub.podEvent(4);
        run.idle(100);
        assertEquals(2, GameRun.events(4));
        assertEquals(run.hub.mac, GameRun.eventRows(4).get(0).mac);
        assertTrue(run.waitNext(31) instanceof GameBodyControlSettlementActivity);
        assertEquals(1, GameRun.events(112));
        assertTrue(GameRun.eventRows(112).get(0).value.contains("\"drops\":2"));
        run.used(35);
        run.stop();
    }
}
