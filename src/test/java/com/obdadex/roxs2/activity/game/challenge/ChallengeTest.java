package com.obdadex.roxs2.activity.game.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;


import app.bitmap.BitmapUtils;

import backend.BackendServer;

import com.obdadex.roxs2.activity.AppScreens;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseDetailFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;
import backend.Store;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.common.PlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseDetailActivity;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseParamsFragment;
import com.obdadex.roxs2.model.event.ExerciseStopGame;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.model.event.RfidMsgReceived;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import me.yokeyword.fragmentation.SupportActivity;

import pods.SubPod;

/**
 * A challenge: the card a reader pod reports picks the athlete, the exercise's levels follow the
 * misses of each game, and the settlement shows what the athlete played.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /** One exercise of three Open React 3 levels, each a single round of two taps; the fields after levels are the page's choices. */
    private static String exercise(String computeMethod, int value, String choices) {
        String level = "{\"game_id\":44,\"uid\":\"lv-%d\",\"title\":\"Level %d\",\"roxs_num\":1,\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\","
                + "\\\"goal_value\\\":\\\"2\\\",\\\"start\\\":\\\"From app\\\",\\\"timeout\\\":\\\"5\\\",\\\"delay\\\":\\\"0.1\\\","
                + "\\\"sensitivity\\\":\\\"Mid\\\",\\\"colors\\\":[\\\"00FF00\\\"]}\"}";
        return "{\"uid\":\"ex-1\",\"challenge_name\":\"Reaction\",\"compute_method\":\"" + computeMethod + "\",\"value\":" + value
                + ",\"roxs_num\":1,\"levels\":[" + String.format(level, 1, 1) + "," + String.format(level, 2, 2) + ","
                + String.format(level, 3, 3) + "]," + choices + "}";
    }

    /** The exercise page as the exercise tab opens it, handed the exercise its web page picked. */
    private static void pick(ExerciseParamsFragment page, String exercise) throws Exception {
        WebView web = page.requireView().findViewById(R.id.web_view);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                BaseWebFragment.WEB_ROUTER + "?exercise=" + URLEncoder.encode(exercise, "UTF-8"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A game of the exercise ends (as BaseGameActivity reports it in challenge mode); returns the screen the page opens next. */
    private static String played(Activity host, int misses) {
        Shadows.shadowOf(host).clearNextStartedActivities();
        EventBus.getDefault().post(new ExerciseStopGame(true, false, misses));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aChallengeFromTheHomeTabStartsOnACardScanPlaysAndGoesUp() throws Exception {
        BackendServer backend = SignedInApp.startBackend();
        AppScreens app = new AppScreens();
        try {
            AppScreens.catalogue(backend, "exercises", exercise("eq", 0, "\"video\":\"\""));
            AppScreens.signIn();
            // a hub with three pods and an RFID reader pod; the club's athlete Ana has a card
            ConnectedPods.freshStart();
            Hub hub = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
            for (int i = 1; i <= 3; i++) {
                hub.addSub(String.format("C0:FF:EE:00:01:%02X", i));
            }
            SubPod reader = hub.addSub("C0:FF:EE:00:01:04");
            reader.productCode = 23; // the app reads the code byte as a number: 23 is a card reader
            ConnectedPods.search(hub);
            String card = "0a0b0c0d0000ff"; // as the app reads a card: lower-case hex
            JsonObject ana = new JsonObject();
            ana.addProperty("first_name", "Ana");
            ana.addProperty("dev_sn", new RfidMsgReceived(hub.mac, false, report(card)).getSn10());
            Store store = backend.store;
            Store.User coach = store.login("demo@example.com", "secret1");
            store.addClubAthlete(coach, ana);

            // the Home tab's exercise link, the exercise's details, its page's "Scan to start"
            MainActivity main = app.openMain(MainFragment.EXPLORE);
            AppScreens.follow(SignedInApp.find(main.getSupportFragmentManager(), ExploreFragment.class), "Reaction");
            ExerciseDetailActivity details = app.until(ExerciseDetailActivity.class, 10);
            AppScreens.idle(500);
            BitmapUtils.lastClickTime = 0L;
            SignedInApp.find(details.getSupportFragmentManager(), ExerciseDetailFragment.class).requireView().findViewById(R.id.btn_next).performClick();
            AppScreens.idle(500);
            AppScreens.follow(SignedInApp.find(details.getSupportFragmentManager(), ExerciseParamsFragment.class), "Scan to start");
            ExerciseScanToStartPlaceRoxsActivity place = app.until(ExerciseScanToStartPlaceRoxsActivity.class, 10);
            AppScreens.idle(1000); // the club's athletes come in
            BitmapUtils.lastClickTime = 0L;
            place.findViewById(R.id.rlStartRound).performClick();
            ExerciseScanActivity scan = app.until(ExerciseScanActivity.class, 10);
            AppScreens.idle(500);
            assertNull("the reader is found: no \"no card reader\" popup", SignedInApp.find(scan.getSupportFragmentManager(), PromptDialog.class));

            // an unknown card keeps the scan going; Ana's card starts level 1 in challenge mode
            reader.rfid("01020304050607", 1000);
            AppScreens.idle(300);
            app.settle();
            assertTrue(app.front() == scan);
            assertEquals(scan.getString(R.string.scan_status_searching_athlete), ((TextView) scan.findViewById(R.id.tv_scan_status)).getText().toString());
            int[] seen = {hub.received.size(), hub.sub(1).received.size(), hub.sub(2).received.size(), hub.sub(3).received.size()};
            reader.rfid(card, 1000);
            GameOpenReact3Activity game = app.until(GameOpenReact3Activity.class, 10);
            assertTrue(App.instance.game.isChallengeMode());
            assertEquals(1, App.instance.exerciseLevel);

            // the athlete taps each lit pod: no misses, as the rule asks, so the level goes up and the next card is awaited
            int taps = 0;
            for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; taps < 2 && System.currentTimeMillis() < end; ) {
                for (int i = 0; i <= 3; i++) { // the hub's own pod (0) is one too
                    List<String> got = i == 0 ? hub.received : hub.sub(i).received;
                    boolean lit = false;
                    for (; seen[i] < got.size(); seen[i]++) {
                        lit |= got.get(seen[i]).endsWith(i == 0 ? "0080" : "80");
                    }
                    if (lit) {
                        Thread.sleep(150);
                        AppScreens.idle(150);
                        if (i == 0) {
                            hub.podEvent(2);
                        } else {
                            hub.sub(i).tap();
                        }
                        taps++;
                    }
                }
                AppScreens.idle(50);
            }
            assertEquals(2, taps);
            ExerciseScanActivity next = app.until(ExerciseScanActivity.class, 10);
            for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; store.records("exercise-level").isEmpty() && System.currentTimeMillis() < end; ) {
                AppScreens.idle(50);
            }
            JsonObject level = store.records("exercise-level").get(0);
            assertEquals("1", level.get("level").getAsString());
            assertEquals("the athlete's level in the exercise", "1",
                    store.clubAthletesFor(coach, "ex-1").get(0).getAsJsonObject().getAsJsonObject("level").get("level").getAsString());

            BitmapUtils.lastClickTime = 0L;
            next.findViewById(R.id.btn_finish_round).performClick();
            ChallengeModeSettlementActivity settlement = app.until(ChallengeModeSettlementActivity.class, 10);
            RecyclerView rows = settlement.findViewById(R.id.rv_results);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 4000);
            assertEquals(1, rows.getChildCount());
            assertEquals("Ana", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_athlete)).getText().toString().trim());
            assertEquals("2/0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_taps)).getText().toString());

            // closing the results goes back to the one main screen, which clears the screens above it
            settlement.findViewById(R.id.iv_close).performClick();
            app.settle();
            assertTrue(app.front() == main);
            assertEquals(1, app.screens.stream().filter(screen -> screen.get() instanceof MainActivity).count());
        } finally {
            app.close();
            backend.stop();
        }
    }

    @Test
    public void theLevelRisesWhenTheMissesMeetTheRuleAndTheBenchmarkOnlyFromItself() throws Exception {
        BackendServer backend = SignedInApp.startBackend();
        AppScreens.signIn();
        ConnectedPods.connect(1, 3);
        ActivityController<SupportActivity> first = Robolectric.buildActivity(SupportActivity.class).setup();
        ExerciseParamsFragment page = ExerciseParamsFragment.newInstance("ex-1");
        first.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // "ne": at most `value` misses; the athlete starts at level 1, which is also their benchmark
        pick(page, exercise("ne", 1, "\"_level\":1,\"_benchmark_level\":0,\"_round\":0,\"_athlete\":{\"id\":5,\"full_name\":\"Ana\"}"));
        assertEquals(PlaceRoxsActivity.class.getName(), Shadows.shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, App.instance.exerciseLevel);
        assertEquals(GameOpenReact3Activity.class.getName(), played(first.get(), 2));
        assertEquals("too many misses: the same level again, nothing submitted", 1, App.instance.exerciseLevel);
        assertNull(App.instance.idToLevel.get("5"));
        played(first.get(), 1);
        assertEquals(2, App.instance.exerciseLevel);
        assertEquals("passing the benchmark level submits the next one", Integer.valueOf(1), App.instance.idToLevel.get("5"));
        played(first.get(), 0);
        assertEquals(3, App.instance.exerciseLevel);
        assertEquals(Integer.valueOf(2), App.instance.idToLevel.get("5"));
        played(first.get(), 0);
        assertEquals("the last level is played again", 3, App.instance.exerciseLevel);
        assertEquals(Integer.valueOf(3), App.instance.idToLevel.get("5"));
        first.destroy();

        // "eq": exactly `value` misses; starting above the benchmark moves up without submitting; three rounds
        ActivityController<SupportActivity> second = Robolectric.buildActivity(SupportActivity.class).setup();
        page = ExerciseParamsFragment.newInstance("ex-1");
        second.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        pick(page, exercise("eq", 0, "\"_level\":2,\"_benchmark_level\":0,\"_round\":3,\"_athlete\":{\"id\":6,\"full_name\":\"Ben\"}"));
        assertEquals(2, App.instance.exerciseLevel);
        played(second.get(), 0);
        assertEquals(3, App.instance.exerciseLevel);
        played(second.get(), 1);
        assertEquals("one miss is not exactly none", 3, App.instance.exerciseLevel);
        assertEquals("the rounds are used up", ChallengeModeSettlementActivity.class.getName(), played(second.get(), 0));
        assertNull("above the benchmark nothing is submitted", App.instance.idToLevel.get("6"));
        second.destroy();
        backend.stop();
    }
    // a reader's report: time spent, card SN, padding, reader index 1
    private static String report(String sn) {
        return "AA" + "000003E8" + sn + "000000000000" + "01" + "0b";
    }
}
