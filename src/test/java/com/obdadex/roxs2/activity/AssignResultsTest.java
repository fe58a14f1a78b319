package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.GameRun;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From a game's settlement, its result is assigned to an athlete added there; the backend then holds it. */
@RunWith(RobolectricTestRunner.class)
public class AssignResultsTest {
    @Test
    public void resultAssignedToANewAthleteIsHeldByTheBackend() throws Exception {
        GameRun run = new GameRun(49);
        run.playTimedRounds(49, 2);
        for (Fragment fragment : ((FragmentActivity) run.screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseResultDetailFragment) {
                ((BaseResultDetailFragment) fragment).assignResults();
            }
        }
        assertTrue(run.follow() instanceof AssignResultsActivity);
        run.click("tv_add_athletes");
        ((TextView) run.screen.findViewById(R.id.et_first_name)).setText("Ann");
        run.click("btn_save");

        assertTrue(run.until(() -> !run.backend.store.records("results").isEmpty()));
        JsonObject result = run.backend.store.records("results").get(0);
        assertTrue(result.get("athlete_id").getAsInt() > 0);
        assertEquals(0, result.get("group_id").getAsInt());
        assertEquals("other_athlete", result.get("athlete_type").getAsString());
        run.stop();
    }
}
