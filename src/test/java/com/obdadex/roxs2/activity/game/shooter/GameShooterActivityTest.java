package com.obdadex.roxs2.activity.game.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRig;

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
        GameRig rig = new GameRig(39, 2);
        rig.click("rlAllRox");
        assertTrue(rig.screen instanceof PairRoxsActivity);
        rig.click("btnNextPage");
        assertTrue(rig.screen instanceof ShooterCustomSetupActivity);
        rig.click("btn_next_page");
        rig.click("btnStartRound");
        assertTrue(rig.screen instanceof GameShooterActivity);
        rig.seconds(52);
        assertTrue(rig.screen instanceof GameShooterSettlementActivity);
        assertEquals("10", ((TextView) rig.screen.findViewById(R.id.tv_score)).getText().toString());
        rig.used(39);
    }
}
