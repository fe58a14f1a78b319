package com.obdadex.roxs2.activity.game.targetpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.targetpractice.TargetPractice;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeRound;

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

    /**
     * Two rounds of 3 s, pod 1 hit twice in the first only: the settlement shows the last round,
     * and a finger on the words of the "Round 1" tag shows the first round's numbers.
     */
    @Test
    public void aTapOnARoundTagShowsThatRoundsNumbers() throws Exception {
        GameRun run = new GameRun(42, 2);
        run.startGame("btn_start_round", m -> {
            TargetPractice model = (TargetPractice) m;
            model.time = 3;
            model.rounds_set = 2;
            model.rest_time = 1;
        });
        run.hub.sub(1).tap();
        run.idle(1200);
        run.hub.sub(1).tap();
        assertTrue(run.waitNext(20) instanceof GameTargetPracticeSettlementActivity);
        TargetPracticeRound first = ((TargetPracticeGameGroup) App.instance.game.getGameGroups().get(0)).rounds.get(0);
        TextView taps = run.screen.findViewById(R.id.tv_taps);
        assertEquals("0", taps.getText().toString());
        // the tags run from the last round down
        RecyclerView tags = run.screen.findViewById(R.id.rv_round_tags);
        run.touch(tags.getChildAt(1).findViewById(R.id.check_round));
        assertEquals("2", taps.getText().toString());
        assertEquals(String.valueOf(first.tapsRed * 5 + first.tapsGreen * 3 + first.tapsBlue),
                ((TextView) run.screen.findViewById(R.id.tv_total_score)).getText().toString());
        run.stop();
    }
}
