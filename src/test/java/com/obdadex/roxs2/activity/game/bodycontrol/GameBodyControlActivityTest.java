package com.obdadex.roxs2.activity.game.bodycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRig;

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
        GameRig rig = new GameRig(35, 2);
        rig.click("rlAllRox");
        rig.click("btn_next_page");
        rig.click("btn_start_round");
        assertTrue(rig.screen instanceof GameBodyControlActivity);
        rig.idle(500);
        assertEquals(1, rig.events(103).size()); // the balance board is lit
        assertEquals(rig.hub.mac, rig.events(103).get(0).mac);
        rig.hub.podEvent(4);
        rig.idle(2500);
        rig.hub.podEvent(5); // only an error is a drop
        rig.hub.podEvent(4);
        rig.idle(100);
        assertEquals(2, rig.events(4).size());
        assertEquals(rig.hub.mac, rig.events(4).get(0).mac);
        rig.seconds(31);
        assertTrue(rig.screen instanceof GameBodyControlSettlementActivity);
        assertEquals(1, rig.events(112).size());
        assertTrue(rig.events(112).get(0).value.contains("\"drops\":2"));
        rig.used(35);
    }
}
