package com.obdadex.roxs2.activity.game.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.competition.CompetitionGameGroup;
import com.obdadex.roxs2.model.competition.CompetitionRound;

import com.obdadex.roxs2.model.competition.Competition;
import com.obdadex.roxs2.model.competition.CompetitionReactionTime;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Competition from the program card to its settlement: its rounds with taps, misses and timeouts. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionGameTest {
    @Test
    public void twoTimedRoundsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(45);
        Activity settlement = run.playTimedRounds(45, 3);
        assertTrue(settlement instanceof GameCompetitionSettlementActivity);
        // the winner's time, 3 s of the round, in minutes and seconds
        assertEquals("00:03 Min", ((TextView) settlement.findViewById(R.id.tv_time)).getText().toString());
        CompetitionGameGroup group = (CompetitionGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        int counted = 0;
        for (Object each : group.rounds) {
            CompetitionRound round = (CompetitionRound) each;
            assertEquals(3000, round.totalTime);
            assertTrue(round.taps > 0);
            assertEquals(0, round.misses);
            counted += round.taps;
        }
        // every hit the rounds count is a saved hit event
        assertEquals(counted, GameRun.events(2));
        assertEquals(1, run.usageReports());
        run.stop();
    }

    /**
     * The results page is taller than the room it has: a finger drawn up on it scrolls it, and its
     * save-preset button, out of sight below, comes into view and opens its dialog at a touch.
     * Drawn as a user sees it (text measured as on a device).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerDragScrollsTheResultsToTheirSavePresetButton() throws Exception {
        GameRun run = new GameRun(45);
        Activity settlement = run.playTimedRounds(45, 3);
        View save = settlement.findViewById(R.id.imgb_save_presets);
        Rect shown = new Rect();
        assertFalse(save.getGlobalVisibleRect(shown));
        run.drag(settlement.findViewById(R.id.container_detail_statistic), -150);
        assertTrue(save.getGlobalVisibleRect(shown));
        assertEquals(save.getHeight(), shown.height());
        run.touch(save);
        assertTrue(((FragmentActivity) settlement).getSupportFragmentManager().findFragmentByTag(SavePresetsDialog.class.getName()) != null);
        run.stop();
    }

    /**
     * Each lit pod nobody taps times out as a miss of its player, timed at the timeout; then the
     * pods light again after the delay. A tap on a pod that is not lit counts nothing.
     */
    @Test
    public void untappedPodsTimeOutAsMisses() throws Exception {
        GameRun run = new GameRun(45);
        run.startGame(m -> {
            Competition model = (Competition) m;
            model.mins = 3;
            model.timeout = "1";
            model.delay = "1";
            model.rounds_set = 2;
            model.rest_time = 1;
        });
        CompetitionGameGroup group = (CompetitionGameGroup) App.instance.game.getGameGroups().get(0);
        // two players: two pods lit; the athlete taps one of the others
        int unlit = 0;
        while (group.macRoxState.containsKey(unlit == 0 ? run.hub.mac : run.hub.sub(unlit).mac)) {
            unlit++;
        }
        run.tap(unlit, 100);
        assertTrue(run.waitNext(15) instanceof GameCompetitionSettlementActivity);

        assertEquals(2, group.rounds.size());
        for (Object each : group.rounds) {
            // lit at 0 s, out at 1 s, lit again at 1.9 s, out at 2.9 s: two misses for each player
            CompetitionRound round = (CompetitionRound) each;
            assertEquals(4, round.reactionTime.size());
            for (CompetitionReactionTime reaction : round.reactionTime) {
                assertTrue(reaction.miss());
                assertEquals(1000, reaction.time);
            }
            assertEquals(4, round.misses);
            assertEquals(0, round.getTotalTaps());
        }
        assertEquals(8, GameRun.events(3));
        assertEquals(0, GameRun.events(2));
        run.stop();
    }
}
