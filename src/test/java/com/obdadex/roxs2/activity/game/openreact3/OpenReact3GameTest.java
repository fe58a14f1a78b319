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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/** Open React 3 from the program card to its settlement: two rounds of three taps each. */
@RunWith(RobolectricTestRunner.class)
public class OpenReact3GameTest {
    @Test
    public void twoRoundsOfThreeTapsReachTheSettlement() throws Exception {
        GameRun run = new GameRun(44);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        assertTrue(run.follow() instanceof OpenReact3CustomSetupActivity);
        run.click("btn_next_page");
        OpenReact3 model = (OpenReact3) App.instance.game.getGameModel();
        model.type = OpenReact3.TAPS;
        model.taps = 3;
        model.rounds_set = 2;
        model.rest_time = 1;
        run.follow();
        run.mark();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameOpenReact3Activity);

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
        assertEquals(6, LitePal.where("event_type = 2").count(GameEvent.class));
        assertEquals(1, LitePal.where("event_type = 101").count(GameEvent.class));
        run.idle(1000);
        assertEquals(1, run.backend.store.records("users-used").size());
        run.stop();
    }
}
