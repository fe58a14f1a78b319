package com.obdadex.roxs2.activity.game.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.activity.game.GameRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Remote: the coach picks all ROX, sets up (no time limit), starts, sounds the whistle and the
 * buzzer on every pod of the hubs, and quits after four seconds; the settlement shows the time
 * counted up and the play is reported as used.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRemoteActivityTest {
    @Test
    public void coachTimerSoundsWhistleAndBuzzerAndReportsTheElapsedTime() throws Exception {
        GameRig rig = new GameRig(40, 2);
        rig.click("rlAllRox");
        rig.click(2131362042); // next
        rig.click("btnStartRound");
        assertTrue(rig.screen instanceof GameRemoteActivity);
        rig.click(2131363771); // whistle
        rig.click(2131363391); // buzzer
        // sound packets to every pod (index ff) of the hub: 50 the whistle, 51 the buzzer
        assertTrue(rig.hub.received.contains("ffff0009|500412000000000000000000000000000000ff08"));
        assertTrue(rig.hub.received.contains("ffff0009|510412000000000000000000000000000000ff08"));
        rig.idle(3950);
        rig.click("btn_quit_game");
        assertTrue(rig.screen instanceof GameRemoteSettlementActivity);
        assertEquals("00'04\"00", ((TextView) rig.screen.findViewById(2131363727)).getText().toString());
        JsonObject used = rig.lastUsed();
        assertEquals(40, used.get("game_id").getAsInt());
        assertEquals("user", used.get("finish_type").getAsString());
    }
}
