package com.obdadex.roxs2.activity.game.targetpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.activity.game.GameRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pods.SubPod;

/**
 * Target Practice with the default setup (90 s, one round, started from the app): every pod gets a
 * target; a hit on pod 1 books a tap and re-targets it a second later; pod 2's own timeout
 * re-targets it; at the end of the time the result and the settlement follow.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTargetPracticeActivityTest {
    @Test
    public void hitsAndPodTimeoutsRetargetUntilTheTimeIsUp() throws Exception {
        GameRig rig = new GameRig(42, 2);
        rig.click("rlAllRox");
        rig.click("btn_next_page");
        rig.click("btn_start_round");
        assertTrue(rig.screen instanceof GameTargetPracticeActivity);
        int lit = rig.events(102).size();
        assertEquals(3, lit); // the hub's own pod and its two subs
        SubPod one = rig.hub.subs.get(0);
        SubPod two = rig.hub.subs.get(1);
        one.tap();
        rig.idle(100);
        assertEquals(1, rig.events(2).size());
        assertEquals(one.mac, rig.events(2).get(0).mac);
        assertEquals(lit, rig.events(102).size()); // the next target waits a second
        rig.idle(1000);
        assertEquals(lit + 1, rig.events(102).size());
        two.tapTimeout();
        rig.idle(100);
        assertEquals(two.mac, rig.events(0).get(0).mac);
        assertEquals(lit + 2, rig.events(102).size()); // re-targeted at once
        rig.seconds(92);
        assertTrue(rig.screen instanceof GameTargetPracticeSettlementActivity);
        assertEquals(1, rig.events(112).size());
        JsonObject used = rig.lastUsed();
        assertEquals(42, used.get("game_id").getAsInt());
        assertEquals("normal", used.get("finish_type").getAsString());
    }
}
