package com.obdadex.roxs2.activity.game.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdadex.roxs2.activity.game.GameRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pods.SubPod;

/**
 * Memory with the default setup (level 1, one cycle, one trial per round): after the focus and the
 * shown sequence of one pod, the player taps all three pods; only one of them is the sequence, so
 * a wrong tap comes at the latest with the second and uses the round's only trial: the game ends
 * at level 1 unfinished, and the result and the settlement follow.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMemoryActivityTest {
    @Test
    public void aWrongTapUsesTheOnlyTrialAndEndsTheGame() throws Exception {
        GameRig rig = new GameRig(50, 2);
        rig.click("rlAllRox");
        rig.click("btn_next_page");
        rig.click("btnStartRound");
        assertTrue(rig.screen instanceof GameMemoryActivity);
        rig.seconds(12);
        assertEquals(1, rig.events(113).size()); // the cycle started
        rig.hub.podEvent(2);
        rig.idle(300);
        for (SubPod pod : rig.hub.subs) {
            pod.tap();
            rig.idle(300);
        }
        rig.seconds(5);
        assertTrue(rig.screen instanceof GameMemorySettlementActivity);
        assertEquals(1, rig.events(201).size());
        assertEquals(1, rig.events(114).size());
        JsonObject result = JsonParser.parseString(rig.events(112).get(0).value).getAsJsonObject();
        assertEquals(1, result.get("total_wrongs").getAsInt());
        assertEquals(1, result.get("total_loss_trials").getAsInt());
        assertEquals(0, result.get("finish_level").getAsInt());
        assertEquals(1, result.getAsJsonArray("levels").get(0).getAsJsonObject().get("level").getAsInt());
        rig.used(50);
    }
}
