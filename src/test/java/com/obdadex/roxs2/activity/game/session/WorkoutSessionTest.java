/*
 * Drives two end-to-end workout flows against one local backend, started once for the class, and a
 * simulated hub connected anew in each test. The class setup stores three small media files and
 * catalogues one session and one collection, both of whose drills run game 36 on 4 rocks. Each
 * test signs in, walks the screens to the session screen and starts play. It then counts the hub's
 * gate lights with passLitGates and waits in played for the backend's workout report. The hub
 * field must be set by the test before passLitGates reads it, and the screens are closed after
 * every test while the backend lives until stopBackend.
 */
package com.obdadex.roxs2.activity.game.session;

import static com.obdadex.roxs2.activity.SignedInApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapUtils;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.AppScreens;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.game.ballpassing.GameBallPassingActivity;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.create.CreateFragment;
import com.obdadex.roxs2.fragment.tab.create.SessionsFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import com.obdadex.roxs2.utils.cache.ACache;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pods.ConnectedPods;
import pods.Hub;

/**
 * Workouts as a user runs them with a hub and four pods: a session picked on the Create tab's Sessions page, its video
 * downloaded, its Ball Passing drill played on the pods to the session's results; a collection picked on the Home tab,
 * introduced, then played.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutSessionTest {
    private static BackendServer backend;
    private final AppScreens app = new AppScreens();
    /**
     * Null until a test assigns it from ConnectedPods.connect; passLitGates reads it, so it must
     * be set before play starts.
     */
    private Hub hub;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SignedInApp.startBackend();
        // Every video and audio link in both catalogue entries is built on this prefix, so the
        // downloads are served from the files stored below.
        String files = backend.baseUrl() + "files/";
        for (String file : new String[]{"gates.mp4", "intro.mp4", "start.mp3"}) {
            // Each file is 4096 zero bytes; the tests need the links to resolve and check no media
            // content.
            backend.store.putFile(file, new byte[4096]);
        }
        // Session id "9" has one detail of one set, and its preset asks for 3 rounds; the first
        // test expects at least 3 gate lights and an end_set of 1. The preset is a JSON string
        // inside the JSON, hence the doubly escaped quotes.
        AppScreens.catalogue(backend, "sessions", "{\"session_id\":\"9\",\"session_uid\":\"gates\",\"title\":\"Gates session\",\"test_link\":\"\","
                + "\"session_details\":[{\"sequence\":1,\"title\":\"Ball gates\",\"sets\":1,\"rest_time\":5,\"game_type\":2,"
                + "\"game_id\":36,\"rocks_num\":4,\"video_link\":\"" + files + "gates.mp4\",\"preset\":\"{\\\"rounds\\\":3,"
                + "\\\"blinking_time\\\":1,\\\"colors\\\":[\\\"00FF00\\\"]}\"}]}");
        // a collection: its intro video and start audio, one Ball Passing drill, one rule
        AppScreens.catalogue(backend, "collections", "{\"session_uid\":\"core-1\",\"test_link\":\"\",\"session_info\":{\"title\":\"Core\","
                + "\"estimated_time\":5,\"brief_description\":\"Gates\",\"video_link\":\"" + files + "intro.mp4\","
                + "\"audio_note\":\"" + files + "start.mp3\"},\"session_sequence\":[{\"drill_name\":\"Ball gates\",\"sets\":1,"
                + "\"rest_time\":5,\"video\":{\"video_uid\":\"v1\",\"game_id\":36,\"rocks_num\":4,\"video_link\":\"" + files
                + "gates.mp4\",\"preset\":\"{\\\"rounds\\\":2,\\\"blinking_time\\\":1,\\\"colors\\\":[\\\"00FF00\\\"]}\"}}],"
                + "\"session_drill_test\":[{\"drill_name\":\"Ball gates\",\"video_link\":\"" + files + "gates.mp4\"}],"
                + "\"rules\":[{\"description\":\"Pass the ball\",\"color\":\"00FF00\"}]}");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void close() {
        // Runs after each test, so the next test opens its screens from the start.
        app.close();
    }

    /** Ball Passing runs while the session screen is in front (at most the given seconds, or PATIENCE_MS if longer); returns the gates lit. */
    private int passLitGates(long seconds) throws Exception {
        int lit = 0;
        // Per pod (0 is the hub, 1 to 4 its subs), how many received messages have been examined
        // already, so each poll counts only messages that are new since the last one.
        int[] seen = new int[5];
        // The deadline is max(seconds * 1000, PATIENCE_MS), so passLitGates(30) waits at least
        // 30000 ms. The loop also ends as soon as another screen comes to the front, e.g. the
        // results screen after the last round.
        for (long end = System.currentTimeMillis() + Math.max(seconds * 1000, SignedInApp.PATIENCE_MS); System.currentTimeMillis() < end && app.front() instanceof GameSessionActivity; ) {
            for (int i = 0; i <= 4; i++) { // the hub's own pod (0) is a gate too
                List<String> got = i == 0 ? hub.received : hub.sub(i).received;
                for (; seen[i] < got.size(); seen[i]++) {
                    // Each matching message adds one, so the total counts lights across all five
                    // pods, not distinct pods.
                    lit += got.get(seen[i]).contains("0200ff00102d") ? 1 : 0; // a green gate light, blinking
                }
            }
            // Gives the app 100 ms to handle pod traffic before the next scan.
            AppScreens.idle(100);
            app.settle();
        }
        // The total is the sum over the hub and its four subs.
        return lit;
    }

    /** The workout report of this session that the backend took. */
    private static JsonObject played(String key, String value) throws InterruptedException {
        // Polls the store every 50 ms for up to PATIENCE_MS.
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; System.currentTimeMillis() < end; ) {
            for (JsonObject record : backend.store.records("workout-played")) {
                // Only the first element of each record's data array is examined.
                JsonObject played = record.getAsJsonArray("data").get(0).getAsJsonObject();
                // Compares string forms, so session_id "9" matches whether the report carries it
                // as a number or a string.
                if (value.equals(played.get(key).getAsString())) {
                    return played;
                }
            }
            AppScreens.idle(50);
        }
        // Names the missing value when no matching report arrives in time.
        throw new AssertionError("no workout-played of " + value);
    }

    @Test
    public void aSessionFromTheSessionsTabPlaysItsDrillOnThePodsToItsResults() throws Exception {
        AppScreens.signIn();
        hub = ConnectedPods.connect(1, 4)[0];
        MainActivity main = app.openMain(MainFragment.CREATE);
        // The athlete is added to the signed-in user, found by the token cached at sign-in; its id
        // is checked later against the saved results.
        int athlete = backend.store.addAthlete(backend.store.userByToken(ACache.get().getString("token")), "Ana", "", "2001", "");
        CreateFragment create = find(main.getSupportFragmentManager(), CreateFragment.class);
        ((ViewGroup) ((ViewGroup) create.requireView().findViewById(R.id.tab_create)).getChildAt(0)).getChildAt(CreateFragment.SESSIONS).performClick();
        // Lets the Sessions page fetch its list before the link is followed.
        ConnectedPods.run(500);
        // "gates" is the session_uid catalogued above.
        AppScreens.follow(find(main.getSupportFragmentManager(), SessionsFragment.class), "gates");
        GameSessionActivity session = app.until(GameSessionActivity.class, 20); // once the download screen has the drill video
        assertEquals("Gates session", ((TextView) session.findViewById(R.id.tv_title)).getText().toString());

        BitmapUtils.lastClickTime = 0L;
        session.findViewById(R.id.img_play).performClick();
        // the game screen opens and brings the session screen back to the front: the drill runs behind it
        app.until(GameBallPassingActivity.class, 10, true);
        // The drill runs while the session screen stays in front, which passLitGates needs in
        // order to keep polling.
        assertTrue(app.front() == session);
        // The preset's 3 rounds should light gates at least 3 times.
        assertTrue("the gates light round after round", passLitGates(30) >= 3);
        SessionAssignResultsActivity results = app.until(SessionAssignResultsActivity.class, 5);
        // FINISHED and end_set 1 follow from the one set run to its end.
        JsonObject played = played("session_id", "9");
        assertEquals("FINISHED", played.get("finish_type").getAsString());
        assertEquals(1, played.get("end_set").getAsInt());

        // the results are assigned to the user's athlete and saved
        results.findViewById(R.id.tv_assign_results).performClick();
        // Leaves time for the athlete list request before the first save attempt.
        AppScreens.idle(1000);
        // Clicks save every 500 ms until a sessions/save record appears or PATIENCE_MS runs out.
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; backend.store.records("sessions/save").isEmpty() && System.currentTimeMillis() < end; ) {
            results.findViewById(R.id.btnSave).performClick(); // once the athlete list has come in
            AppScreens.idle(500);
        }
        // The saved athlete_id must be the id returned by addAthlete for "Ana".
        assertEquals(String.valueOf(athlete), backend.store.records("sessions/save").get(0).get("athlete_id").getAsString());
        assertEquals("9", backend.store.records("sessions/save").get(0).get("session_id").getAsString());
    }

    @Test
    public void aCollectionFromTheHomeTabIsIntroducedThenPlayed() throws Exception {
        AppScreens.signIn();
        hub = ConnectedPods.connect(1, 4)[0];
        // EXPLORE is the fragment behind the Home tab.
        MainActivity main = app.openMain(MainFragment.EXPLORE);
        // Follows the link titled with the collection's session_info title.
        AppScreens.follow(find(main.getSupportFragmentManager(), ExploreFragment.class), "Core");
        IntroSessionActivity intro = app.until(IntroSessionActivity.class, 20);
        assertEquals("Core", ((TextView) intro.findViewById(R.id.tv_session_title)).getText().toString());
        // The list is measured and laid out by hand at 1000 by 1000 so that the RecyclerView
        // creates its row views; without this getChildAt(0) would return null.
        RecyclerView rules = intro.findViewById(R.id.rlv_rules);
        rules.measure(0, 0);
        rules.layout(0, 0, 1000, 1000);
        // Only the end of the row text is checked: the rule's description after a line break.
        assertTrue(((TextView) rules.getChildAt(0).findViewById(R.id.tv_tap_on_rules)).getText().toString().endsWith("=\nPass the ball"));

        BitmapUtils.lastClickTime = 0L;
        // Next leads from the intro to the session screen.
        intro.findViewById(R.id.btn_rlv_next).performClick();
        GameSessionActivity session = app.until(GameSessionActivity.class, 10);
        BitmapUtils.lastClickTime = 0L;
        session.findViewById(R.id.img_play).performClick();
        app.until(GameBallPassingActivity.class, 10, true);
        // The collection's preset asks for 2 rounds, so at least 2 lights are expected.
        assertTrue(passLitGates(30) >= 2);
        app.until(SessionAssignResultsActivity.class, 5);
        // The report is matched by the collection's session_uid.
        assertEquals("FINISHED", played("session_uid", "core-1").get("finish_type").getAsString());
    }
}
