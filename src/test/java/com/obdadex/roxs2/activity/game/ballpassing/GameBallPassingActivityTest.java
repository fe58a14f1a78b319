package com.obdadex.roxs2.activity.game.ballpassing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.Gates;
import com.obdadex.roxs2.model.ballpassing.BallPassingGameGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ball Passing: the user taps sub pods 1 and 2 to pair them into a gate (the hub's own pod stays a
 * single gate), keeps the default setup (10 rounds of 3 s, one colour) and plays: each round lights
 * one gate, both pods of a pair together, never the same gate twice running, so with two gates
 * each lights in every other round; the settlement shows the 10 rounds.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBallPassingActivityTest {
    @Test
    public void roundsAlternateBetweenTheGatesTheUserPaired() throws Exception {
        GameRun run = new GameRun(36, 2);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        assertTrue(run.follow() instanceof CreateGatesActivity);
        run.hub.subs.get(0).tap();
        run.hub.subs.get(1).tap();
        run.idle(100);
        run.click("btn_next_page");
        run.follow();
        run.click("btn_next_page");
        run.follow();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameBallPassingActivity);
        assertTrue(run.waitNext(32) instanceof GameBallPassingSettlementActivity);
        assertEquals("10", ((TextView) run.screen.findViewById(R.id.tv_round_count)).getText().toString());
        assertEquals(5, lit(run, "00"));
        assertEquals(5, lit(run, "01"));
        assertEquals(5, lit(run, "02"));
        run.used(36);
        run.stop();
    }

    /** A second tap on a pod already picked picks nothing: the next pod tapped closes the pair. */
    @Test
    public void aPodTappedTwiceIsPairedOnce() throws Exception {
        GameRun run = new GameRun(36, 2);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        run.follow();
        for (int pod : new int[]{0, 0, 1}) {
            run.hub.subs.get(pod).tap();
            run.idle(100);
        }
        run.click("btn_next_page");
        BallPassingGameGroup group = (BallPassingGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.gatesList.size()); // the pair and the hub's own pod
        Gates pair = group.gatesList.get(0);
        assertNotEquals(pair.roxs.get(0), pair.roxs.get(1));
        run.stop();
    }

    /** Round lights (mode 02, the setup's colour, 3 s + 0.2) the hub passed to the pod at this index. */
    private static long lit(GameRun run, String index) {
        return run.hub.received.stream()
                .filter(w -> w.startsWith("ffff0009|02ff00ff") && w.endsWith(index + "06")).count();
    }
}
