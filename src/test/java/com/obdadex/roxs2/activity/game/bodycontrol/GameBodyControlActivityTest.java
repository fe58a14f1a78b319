package com.obdadex.roxs2.activity.game.bodycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.icon.ImageResolver;
import app.picker.SelectionDialog;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pods.SubPod;

/**
 * Body Control with the default setup (30 s, started from the app): the first pod (the hub's own)
 * is the balance board, armed by the app; each balance error it reports is booked as a drop; at
 * the end of the time the result and the settlement follow and the play is reported as used.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBodyControlActivityTest {
    @Test
    public void balanceErrorsFromThePodCountAsDropsUntilTheTimeIsUp() throws Exception {
        GameRun run = new GameRun(35, 2);
        assertTrue(run.startGame("btn_start_round", model -> { }) instanceof GameBodyControlActivity);
        run.idle(500);
        assertEquals(1, GameRun.events(103)); // the balance board is lit
        assertEquals(run.hub.mac, GameRun.eventRows(103).get(0).mac);
        run.hub.podEvent(4);
        run.idle(2500);
        run.hub.podEvent(5); // only an error is a drop
        run.hub.podEvent(4);
        run.idle(100);
        assertEquals(2, GameRun.events(4));
        assertEquals(run.hub.mac, GameRun.eventRows(4).get(0).mac);
        assertTrue(run.waitNext(31) instanceof GameBodyControlSettlementActivity);
        assertEquals(1, GameRun.events(112));
        assertTrue(GameRun.eventRows(112).get(0).value.contains("\"drops\":2"));
        run.used(35);
        run.stop();
    }

    /**
     * With matrix-LED pods the target colours give a row per digit (grouping 1): a touch on a
     * row's label picks that digit in every colour, and Confirm hands them to the setup.
     */
    @Test
    public void aDigitRowsLabelPicksThatDigitInEveryColour() throws Exception {
        GameRun run = new GameRun(35, 2);
        for (SubPod sub : run.hub.subs) {
            sub.productCode = 15; // a matrix LED
        }
        run.hub.reportSubs();
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        run.follow();
        run.click("signalView");
        run.idle(100);
        SelectionDialog dialog = (SelectionDialog) ShadowDialog.getLatestDialog();
        run.touch(dialog.thirdRecycler.getChildAt(0).findViewById(R.id.tv_setting_color_view));
        ((NestedScrollView) dialog.confirmButton.getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        run.idle(100);
        run.touch(dialog.confirmButton);
        List<String> colors = ((BodyControlCustomSetupActivity) run.screen).getColors();
        for (String colour : ImageResolver.colorNames) {
            assertTrue(colour, colors.contains(colour + "-0"));
        }
        run.stop();
    }
}
