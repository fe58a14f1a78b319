package com.obdadex.roxs2.activity.game.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Memory with the default setup (level 1, one cycle, one trial per round): after the focus and the
 * shown sequence, the player's first tap is a pod the sequence doesn't start with; the wrong tap
 * uses the round's only trial: the game ends at level 1 unfinished, and the result and the
 * settlement follow.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMemoryActivityTest {
    @Test
    public void aWrongTapUsesTheOnlyTrialAndEndsTheGame() throws Exception {
        GameRun run = new GameRun(50, 2);
        assertTrue(run.startGame(model -> { }) instanceof GameMemoryActivity);
        run.idle(12000);
        assertEquals(1, GameRun.events(113)); // the cycle started
        // the first pod tapped is one the sequence doesn't start with (the sequence is drawn at random)
        MemoryGameGroup group = (MemoryGameGroup) App.instance.game.getGameGroups().get(0);
        String first = group.getCurrSequence().get(0).mac;
        run.tap(first.equals(run.hub.mac) ? 1 : 0, 300);
        assertTrue(run.waitNext(5) instanceof GameMemorySettlementActivity);
        assertEquals(1, GameRun.events(201));
        assertEquals(1, GameRun.events(114));
        JsonObject result = JsonParser.parseString(GameRun.eventRows(112).get(0).value).getAsJsonObject();
        assertEquals(1, result.get("total_wrongs").getAsInt());
        assertEquals(1, result.get("total_loss_trials").getAsInt());
        assertEquals(0, result.get("finish_level").getAsInt());
        assertEquals(1, result.getAsJsonArray("levels").get(0).getAsJsonObject().get("level").getAsInt());
        run.used(50);
        run.stop();
    }
}
