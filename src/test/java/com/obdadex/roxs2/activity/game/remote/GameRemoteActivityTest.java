package com.obdadex.roxs2.activity.game.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdadex.roxs2.activity.game.GameRun;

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
        GameRun run = new GameRun(40, 2);
        assertTrue(run.startGame(model -> { }) instanceof GameRemoteActivity);
        run.click("tv_whistle");
        run.click("tv_buzzer");
        // sound packets to every pod (index ff) of the hub: 50 the whistle, 51 the buzzer
        assertTrue(run.hub.received.contains("ffff0009|500412000000000000000000000000000000ff08"));
        assertTrue(run.hub.received.contains("ffff0009|510412000000000000000000000000000000ff08"));
        run.idle(4050);
        run.click("btn_quit_game");
        assertTrue(run.follow() instanceof GameRemoteSettlementActivity);
        assertEquals("00'04\"00", ((TextView) run.screen.findViewById(2131363727)).getText().toString());
        
        assertEquals("user", run.used(40).get("finish_type").getAsString());
        run.stop();
    }
}
