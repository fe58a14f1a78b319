package com.obdadex.roxs2.activity.game.lightsoutplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlus;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusRound;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Lights Out+ from the program card to its settlement: two rounds, each clearing the four lit pods. */
@RunWith(RobolectricTestRunner.class)
public class LightsOutPlusGameTest {
    @Test
    public void twoRoundsOfFourPodsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(46);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        assertTrue(run.follow() instanceof LightsOutPlusCustomSetupActivity);
        run.click("btn_next_page");
        LightsOutPlus model = (LightsOutPlus) App.instance.game.getGameModel();
        model.rounds = 1;
        model.rounds_set = 2;
        model.rest_time = 1;
        run.follow();
        run.mark();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameLightsOutPlusActivity);

        // every pod armed for a tap is tapped 150 ms later, one after another
        assertEquals(8, run.tapLitPods("0a", 150, 20000, 30));

        assertTrue(run.follow() instanceof GameLightsOutPlusSettlementActivity);
        LightsOutPlusGameGroup group = (LightsOutPlusGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals(2, group.rounds.size());
        for (Object round : group.rounds) {
            // each tap counts from the one before (the first from the lighting), at least the 150 ms waited
            List<Long> times = ((LightsOutPlusRound) round).getReactionTime();
            assertEquals(4, times.size());
            for (long time : times) {
                assertTrue(String.valueOf(times), time >= 150);
            }
        }
        assertEquals(8, LitePal.where("event_type = 2").count(GameEvent.class));
        assertEquals(1, run.usageReports());
        run.stop();
    }
}
