/*
 * Robolectric tests that drive Open React 3 through GameRun from the all-pods choice to the
 * settlement screen. They check the per-round counts left in the game groups of App.instance.game
 * and the GameEvent rows saved through LitePal. Each test edits the game model before the game
 * starts, then taps pods or lets their timeouts run, and finally checks the rounds. The first test
 * walks the setup screens itself, while the others use startGame with a model-editing callback.
 */
package com.obdadex.roxs2.activity.game.openreact3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.openreact3.OpenReact3;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3ReactionTime;
import com.obdadex.roxs2.model.openreact3.OpenReact3Round;

import android.app.Activity;
import android.view.View;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.obdadex.roxs2.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Open React 3 from the program card to its settlement: taps, wrong taps and timeouts. */
@RunWith(RobolectricTestRunner.class)
public class OpenReact3GameTest {
    @Test
    public void twoRoundsOfThreeTapsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(44);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        assertTrue(run.follow() instanceof OpenReact3CustomSetupActivity);
        run.click("btn_next_page");
        // The model is changed between the next-page click and follow(), so the game started
        // afterwards runs two rounds with a goal of three taps each.
        OpenReact3 model = (OpenReact3) App.instance.game.getGameModel();
        model.type = OpenReact3.TAPS;
        model.taps = 3;
        model.rounds_set = 2;
        model.rest_time = 1;
        run.follow();
        run.mark();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameOpenReact3Activity);

        // Each lit pod is tapped 200 ms after it lights, which is why every reaction time checked
        // below is at least 200.
        run.tapLitPods("80", 200, 20000, 30);

        assertTrue(run.follow() instanceof GameOpenReact3SettlementActivity);
        OpenReact3GameGroup group = (OpenReact3GameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        for (OpenReact3Round round : group.rounds) {
            assertEquals(3, round.taps);
            assertEquals(0, round.misses);
            for (OpenReact3ReactionTime reaction : round.reactionTime) {
                // tap minus lighting: at least the 200 ms the athlete waited
                assertTrue(String.valueOf(reaction.time), !reaction.miss() && reaction.time >= 200);
            }
        }
        // Two rounds of three taps give six saved hit events.
        assertEquals(6, LitePal.where("event_type = 2").count(GameEvent.class));
        assertEquals(1, LitePal.where("event_type = 101").count(GameEvent.class));
        assertEquals(1, run.usageReports());
        run.stop();
    }

    /**
     * A tap on a pod that is not lit scores nothing; a lit pod nobody taps times out as a miss of
     * the timeout's length, and the misses goal ends each round. The group's reaction chart,
     * opened on the game screen, holds the round's hits and misses.
     */
    @Test
    public void timeoutsAreMissesAndTheMissesGoalEndsEachRound() throws Exception {
        GameRun run = new GameRun(44);
        Activity game = run.startGame(m -> {
            OpenReact3 model = (OpenReact3) m;
            // With a misses goal of 2 and a one-second timeout, each round ends on its second
            // timed-out target.
            model.type = OpenReact3.MISSES;
            model.misses = 2;
            model.timeout = "1";
            model.delay = "1";
            model.rounds_set = 2;
            model.rest_time = 1;
        });
        assertTrue(game instanceof GameOpenReact3Activity);
        int lit = run.nextLit("80", 3000);
        // For lit in 0..3, lit % 3 + 1 gives 1, 2, 3, 1, which never matches lit, so this tap
        // always lands on an unlit pod.
        run.tap(lit % 3 + 1, 100); // the wrong pod
        run.tap(lit, 200);
        // The next target times out after 1 s as round 1's first miss, and the second miss ends
        // the round.
        run.idle(2500); // the next target times out
        game.findViewById(R.id.img_expand_toggle).performClick();
        run.idle(10);
        ScatterChart chart = game.findViewById(R.id.chart_group);
        assertEquals(View.VISIBLE, chart.getVisibility());
        List<IScatterDataSet> sets = chart.getData().getDataSets();
        // The chart holds the taps set and then the misses set; x gives each reaction's place in
        // the round, so the hit is at 0 and the miss at 1.
        assertEquals(2, sets.size());
        assertEquals("taps", sets.get(0).getLabel());
        assertEquals(0f, sets.get(0).getValues().get(0).getX(), 0f);
        assertTrue(sets.get(0).getValues().get(0).getY() >= 200);
        assertEquals("misses", sets.get(1).getLabel());
        Entry miss = sets.get(1).getValues().get(0);
        assertEquals(1f, miss.getX(), 0f);
        // The timeout "1" is one second, so the miss is charted as 1000 ms.
        assertEquals(1000f, miss.getY(), 0f);

        assertTrue(run.waitNext(20) instanceof GameOpenReact3SettlementActivity);
        OpenReact3GameGroup group = (OpenReact3GameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        // The single scored tap falls in round 1, and round 2 runs out on two misses alone.
        assertEquals(1, group.rounds.get(0).taps);
        assertEquals(0, group.rounds.get(1).taps);
        for (OpenReact3Round round : group.rounds) {
            assertEquals(2, round.misses);
            for (OpenReact3ReactionTime reaction : round.reactionTime) {
                assertTrue(!reaction.miss() || reaction.time == 1000);
            }
        }
        // The tap on the unlit pod saves no hit, so only one hit event exists.
        assertEquals(1, LitePal.where("event_type = 2").count(GameEvent.class));
        run.stop();
    }

    /** A pod thrown or knocked over while the round runs leaves that round going. */
    @Test
    public void aThrowDuringTheRoundDoesNotStartItAgain() throws Exception {
        GameRun run = new GameRun(44);
        assertTrue(run.startGame(m -> ((OpenReact3) m).rounds_set = 2) instanceof GameOpenReact3Activity);
        int lit = run.nextLit("80", 3000);
        OpenReact3GameGroup group = (OpenReact3GameGroup) App.instance.game.getGameGroups().get(0);
        // The throw comes from a pod other than the lit one, picked the same way as the wrong tap
        // in the test above.
        run.hub.sub(lit % 3 + 1).throwEvent();
        run.idle(200);
        // A single round means the throw did not start the round over.
        assertEquals(1, group.rounds.size());
        assertEquals(1, LitePal.where("event_type = 111").count(GameEvent.class));
        run.stop();
    }
}
