package com.obdadex.roxs2.activity.game.sequenceplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusRound;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.Store;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.bin.david.form.core.SmartTable;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusResultDetailFragment;
import com.obdadex.roxs2.model.preset.Preset;
import com.obdadex.roxs2.model.sequenceplus.SequencePlus;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReactionTime;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusReaultDetail;
import com.obdadex.roxs2.view.setup.SetupTimeoutView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sequence+ from the program card to its settlement, and its pods bound to letters on the match screen. */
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

    /** The view of the dialog fragment now shown on the screen. */
    private static View shownDialogView(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no dialog shown on " + screen);
    }

    /**
     * A preset made on other pods names macs that are not here: starting it asks to match, and on
     * the match screen each letter takes the pod that reports a tap first; the game then lights
     * that pod for the letter.
     */
    @Test
    public void aPresetFromOtherPodsIsMatchedByTappingThePods() throws Exception {
        GameRun run = new GameRun(48);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        run.follow();
        run.click("imgb_save_presets");
        run.idle(100);
        View saving = shownDialogView((FragmentActivity) run.screen);
        ((EditText) saving.findViewById(R.id.et_title)).setText("Other pods");
        saving.findViewById(R.id.btn_positive).performClick();
        FragmentActivity setup = (FragmentActivity) run.screen;
        // the answer is handled when the saved prompt shows; its button opens the presets
        assertTrue(run.until(() -> setup.getSupportFragmentManager().getFragments().stream().anyMatch(shown ->
                shown instanceof DialogFragment && shown.getView() != null && shown.getView().findViewById(R.id.et_title) == null)));
        Store.User coach = run.backend.store.login("coach@example.com", "secret1");
        List<JsonObject> stored = run.backend.store.presets(coach);
        assertEquals(1, stored.size());
        // as saved on another set of pods
        stored.set(0, JsonParser.parseString(stored.get(0).toString()
                .replace("c0ffee0001", "aabbccdd00").replace("C0:FF:EE:00:01", "AA:BB:CC:DD:00")).getAsJsonObject());

        shownDialogView(setup).findViewById(R.id.btn_positive).performClick();
        FragmentActivity presets = (FragmentActivity) run.follow();
        SequencePlusPresetOwnFragment list = null;
        for (Fragment fragment : presets.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SequencePlusPresetOwnFragment) {
                list = (SequencePlusPresetOwnFragment) fragment;
            }
        }
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>)
                ((RecyclerView) list.getView().findViewById(R.id.rv_presets)).getAdapter();
        assertTrue(run.until(() -> !shown.getData().isEmpty()));
        list.startGame((Preset) shown.getData().get(0));
        run.idle(100);
        // the prompt goes to the screen the app's activity tracker names as the top one
        shownDialogView((FragmentActivity) ActivityUtils.getTopActivity())
                .findViewById(R.id.btn_positive).performClick();
        assertTrue(run.follow() instanceof OrderMatchROXActivity);
        run.tap(3, 0);
        run.tap(1, 0); // every letter has its pod: this one takes none
        run.click("btn_save");
        run.screen = presets;
        run.follow();
        run.mark();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameSequencePlusActivity);

        assertEquals(3, run.nextLit("80", 5000));
        run.tap(3, 150);
        SequencePlusGameGroup group = (SequencePlusGameGroup) App.instance.game.getGameGroups().get(0);
        SequencePlusReactionTime hit = ((SequencePlusRound) group.rounds.get(0)).reactionTime.get(0);
        assertEquals("A", hit.roxLetter);
        assertEquals(SequencePlusReactionTime.TAP, hit.type);
        run.stop();
    }
}
