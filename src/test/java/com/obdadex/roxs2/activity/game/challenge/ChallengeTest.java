package com.obdadex.roxs2.activity.game.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.ble.model.RoxsGroup;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.challenge.Exercise;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.event.ExerciseScanResult;
import com.obdadex.roxs2.model.event.RfidMsgReceived;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A challenge: the card a reader pod reports picks the athlete; the settlement shows each athlete's best level. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    // a reader's report: time spent, card SN, padding, reader index 1
    private static String report(String sn) {
        return "AA" + "000003E8" + sn + "000000000000" + "01" + "0b";
    }

    public static class Results {
        final AtomicReference<ExerciseScanResult> result = new AtomicReference<>();

        @Subscribe
        public void onResult(ExerciseScanResult event) {
            result.set(event);
        }
    }

    @Test
    public void aKnownCardHandsOnItsAthleteAndAnUnknownOneKeepsScanning() {
        App.initState = 0;
        Athlete ana = new Athlete(5, "Ana", false);
        App.instance.idToAthlete.put("5", ana);
        RfidMsgReceived known = new RfidMsgReceived("AA:00:00:00:00:01", false, report("010203040000FF"));
        App.instance.devSnToId.put(known.getSn10(), "5");
        Results results = new Results();
        EventBus.getDefault().register(results);
        ExerciseScanActivity scan = Robolectric.buildActivity(ExerciseScanActivity.class).setup().get();

        EventBus.getDefault().post(new RfidMsgReceived("AA:00:00:00:00:01", false, report("0A0B0C0D0000FF")));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.result.get());
        assertFalse(scan.isFinishing());
        assertEquals(scan.getString(R.string.scan_status_searching_athlete), ((TextView) scan.findViewById(R.id.tv_scan_status)).getText().toString());

        EventBus.getDefault().post(known);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(ana, results.result.get().athlete);
        assertEquals(known.getSn10(), ana.sn);
        assertTrue(scan.isFinishing());
        EventBus.getDefault().unregister(results);
    }

    private static GameGroup played(Exercise.Athlete athlete, int benchmarkLevel) {
        GameGroup group = new BodyControlGameGroup(new RoxsGroup(1, new ArrayList<>()));
        group.exerciseAthlete = athlete;
        group.exercise_benchmark_level = benchmarkLevel;
        return group;
    }

    @Test
    public void theSettlementShowsEachAthletesHighestBenchmarkLevelOnAllTheirRounds() {
        App.initState = 0;
        Exercise.Athlete ana = new Gson().fromJson("{\"id\":1,\"type\":\"athlete\",\"full_name\":\"Ana\"}", Exercise.Athlete.class);
        Exercise.Athlete ben = new Gson().fromJson("{\"id\":2,\"type\":\"athlete\",\"full_name\":\"Ben\"}", Exercise.Athlete.class);
        App.instance.taskQueue.clear();
        App.instance.taskQueue.addAll(Arrays.asList(played(ana, 2), played(ben, 1), played(ana, 5), played(ana, 3)));
        ChallengeModeSettlementActivity settlement = Robolectric.buildActivity(ChallengeModeSettlementActivity.class).setup().get();
        List<Integer> levels = new ArrayList<>();
        for (Object group : App.instance.taskQueue) {
            levels.add(((GameGroup) group).exercise_benchmark_level);
        }
        assertEquals(Arrays.asList(5, 1, 5, 5), levels);
        RecyclerView rows = settlement.findViewById(R.id.rv_results);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        assertEquals("5", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_goal)).getText().toString());
        assertEquals("Ana", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_athlete)).getText().toString());
    }
}
