package com.obdadex.roxs2.activity.game.targetpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;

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
        GameRun run = new GameRun(42, 2);
        assertTrue(run.startGame("btn_start_round", model -> { }) instanceof GameTargetPracticeActivity);
        // the value beside this label is the 5/3/1 score
        assertEquals("Total score", ((android.widget.TextView) run.screen.findViewById(com.obdadex.roxs2.R.id.label_tv_total_taps)).getText().toString());
        long lit = GameRun.events(102);
        assertEquals(3, lit); // the hub's own pod and its two subs
        SubPod one = run.hub.subs.get(0);
        SubPod two = run.hub.subs.get(1);
        one.tap();
        run.idle(100);
        assertEquals(1, GameRun.events(2));
        assertEquals(one.mac, GameRun.eventRows(2).get(0).mac);
        assertEquals(lit, GameRun.events(102)); // the next target waits a second
        run.idle(1000);
        assertEquals(lit + 1, GameRun.events(102));
        two.tapTimeout();
        run.idle(100);
        assertEquals(two.mac, GameRun.eventRows(0).get(0).mac);
        assertEquals(lit + 2, GameRun.events(102)); // re-targeted at once
        assertTrue(run.waitNext(92) instanceof GameTargetPracticeSettlementActivity);
        assertEquals(1, GameRun.events(112));
        
        assertEquals("normal", run.used(42).get("finish_type").getAsString());
        run.stop();
    }
}
