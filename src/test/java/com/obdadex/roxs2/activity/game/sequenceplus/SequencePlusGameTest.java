package com.obdadex.roxs2.activity.game.sequenceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRound;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bin.david.form.core.SmartTable;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusResultDetailFragment;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReaultDetail;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sequence+ from the program card to its settlement: two timed rounds, each lit pod tapped. */
@RunWith(RobolectricTestRunner.class)
public class SequencePlusGameTest {
    @Test
    public void twoTimedRoundsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(48);
        assertTrue(run.playTimedRounds(48, 3) instanceof GameSequencePlusSettlementActivity);
        SequencePlusGameGroup group = (SequencePlusGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        int counted = 0;
        for (Object each : group.rounds) {
            SequencePlusRound round = (SequencePlusRound) each;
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
     * The setup's step lights letter A, first bound to pod 1. On the match screen, in adjust mode,
     * pod 3 reports a tap and takes letter A in the picker; the game then lights pod 3 for A. A tap
     * on pod 1 (no longer bound) counts nothing; a lit pod nobody taps times out as a miss; the
     * settlement's table holds one row per reaction of the round it shows.
     */
    @Test
    public void aLetterBoundOnTheMatchScreenIsWhatTheGameLights() throws Exception {
        GameRun run = new GameRun(48);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        Activity setup = run.follow();
        assertTrue(setup instanceof OrderCustomSetupActivity);
        ((SetupTimeoutView) setup.findViewById(R.id.setup_timeout_view)).applyValue("1", true);
        run.click("btn_adjust_mode");
        assertTrue(run.follow() instanceof OrderMatchROXActivity);
        run.click("btn_adjust_mode");
        run.hub.sub(3).tap();
        run.idle(50);
        Dialog picker = ShadowDialog.getLatestDialog();
        // the picker offers the bound letter A and pod 3's own letter (the hub is a pod too: D)
        assertEquals("D", ((TextView) picker.findViewById(R.id.tv_picker_title)).getText().toString());
        picker.findViewById(R.id.previous_button).performClick();
        assertEquals("A", ((TextView) picker.findViewById(R.id.tv_picker_title)).getText().toString());
        picker.findViewById(R.id.confirm_button).performClick();
        run.click("btn_save");
        assertTrue(run.screen.isFinishing());

        run.screen = setup;
        run.click("btn_next_page");
        SequencePlus model = (SequencePlus) App.instance.game.getGameModel();
        model.type = "circle";
        model.circle = 2;
        model.rounds_set = 2;
        model.rest_time = 1;
        run.follow();
        run.mark();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameSequencePlusActivity);

        // round 1: pod 3 is lit for A; pod 1 is tapped instead, then A times out twice
        assertEquals(3, run.nextLit("80", 5000));
        run.tap(1, 100);
        run.idle(2500);
        run.mark();
        // round 2 (after the rest): A is tapped once, then times out
        int lit;
        do {
            lit = run.nextLit("80", 5000);
        } while (lit != 3 && lit != -1);
        run.tap(3, 200);
        assertTrue(run.waitNext(20) instanceof GameSequencePlusSettlementActivity);

        SequencePlusGameGroup group = (SequencePlusGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        SequencePlusRound first = (SequencePlusRound) group.rounds.get(0);
        SequencePlusRound last = (SequencePlusRound) group.rounds.get(1);
        assertEquals(0, first.taps);
        assertEquals(2, first.misses);
        assertEquals(1, last.taps);
        assertEquals(1, last.misses);
        assertEquals(1, GameRun.events(2));
        assertEquals(3, GameRun.events(3));

        SmartTable<SequencePlusReaultDetail> table = null;
        for (Fragment fragment : ((FragmentActivity) run.screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SequencePlusResultDetailFragment) {
                table = fragment.getView().findViewById(R.id.st);
            }
        }
        List<SequencePlusReaultDetail> rows = table.getTableData().getT();
        assertEquals(2, rows.size());
        assertEquals("A", rows.get(0).letter);
        assertEquals("A", rows.get(1).letter);
        assertTrue(!"\u2014".equals(rows.get(0).reactionTime));
        assertEquals("\u2014", rows.get(1).reactionTime);
        run.stop();
    }
}
