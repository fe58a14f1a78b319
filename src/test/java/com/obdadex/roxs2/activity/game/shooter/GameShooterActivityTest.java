package com.obdadex.roxs2.activity.game.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Shooter: passers and goals as paired by default, the default setup (10 rounds, 2 s delay, 5 s
 * timeout) runs all its rounds on the pods and the settlement shows the 10 rounds played.
 */
@RunWith(RobolectricTestRunner.class)
public class GameShooterActivityTest {
    @Test
    public void allRoundsRunToTheSettlement() throws Exception {
        GameRun run = new GameRun(39, 2);
        run.open(ChooseGroupNewActivity.class);
        run.click("rlAllRox");
        assertTrue(run.follow() instanceof PairRoxsActivity);
        run.click("btnNextPage");
        assertTrue(run.follow() instanceof ShooterCustomSetupActivity);
        run.click("btn_next_page");
        run.follow();
        run.click("btnStartRound");
        assertTrue(run.follow() instanceof GameShooterActivity);
        assertTrue(run.waitNext(52) instanceof GameShooterSettlementActivity);
        assertEquals("10", ((TextView) run.screen.findViewById(R.id.tv_score)).getText().toString());
        run.used(39);
        run.stop();
    }
}
