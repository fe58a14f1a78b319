package com.obdadex.roxs2.activity.game.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapUtils;

import backend.BackendServer;

import com.google.gson.JsonObject;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.TestAccount;
import com.obdadex.roxs2.activity.game.base.BaseGameActivity;
import com.obdadex.roxs2.activity.video.VideoDownloadActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.fragment.tab.create.SessionsFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.utils.cache.ACache;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Workouts: a session of two drills picked on the Sessions page, its video downloaded, played drill after drill, its
 * results assigned and saved; a collection or plan downloaded and introduced before it is played.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutSessionTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestAccount.startBackend();
        String drill = "{\"sequence\":%d,\"title\":\"Drill %d\",\"sets\":1,\"rest_time\":5,\"game_type\":2,\"game_id\":%d,"
                + "\"rocks_num\":1,\"preset\":\"{\\\"rounds\\\":1,\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":2,\\\"start\\\":\\\"From app\\\"}\"}";
        String files = backend.baseUrl() + "files/";
        for (String file : new String[]{"drill-1.mp4", "drill-2.mp4", "intro.mp4", "start.mp3"}) {
            backend.store.putFile(file, new byte[4096]);
        }
        String video = ",\"video_link\":\"" + files + "drill-1.mp4\"}";
        catalogue("sessions", "{\"session_id\":\"9\",\"session_uid\":\"two-drills\",\"test_link\":\"\",\"session_details\":["
                + String.format(drill, 1, 1, 49).replaceFirst("}$", video) + ","
                + String.format(drill, 2, 2, 49).replace("\"game_type\":2", "\"game_type\":1") + "]}");
        // a collection: its intro video and start audio, one drill to play, two drill clips to preview, one rule
        catalogue("collections", "{\"session_uid\":\"core-1\",\"test_link\":\"\",\"session_info\":{\"title\":\"Core\","
                + "\"estimated_time\":5,\"brief_description\":\"Two drills\",\"video_link\":\"" + files + "intro.mp4\","
                + "\"audio_note\":\"" + files + "start.mp3\"},\"session_sequence\":[{\"drill_name\":\"Reach\",\"sets\":1,\"rest_time\":5,"
                + "\"video\":{\"video_uid\":\"v1\",\"game_id\":49,\"rocks_num\":1,\"video_link\":\"" + files + "drill-1.mp4\","
                + "\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":2}\"}}],\"session_drill_test\":["
                + "{\"drill_name\":\"Reach\",\"video_link\":\"" + files + "drill-1.mp4\"},{\"drill_name\":\"Hold\",\"video_link\":\""
                + files + "drill-2.mp4\"}],\"rules\":[{\"description\":\"Tap it\",\"color\":\"00FF00\"}]}");
    }

    private static void catalogue(String kind, String entry) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + "_catalogue/" + kind).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(entry.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // a game screen brings the open session screen back to the front: not a new screen
            boolean backToSession = next != null && next.getExtras() == null
                    && GameSessionActivity.class.getName().equals(next.getComponent().getClassName());
            if (next != null && !backToSession) {
                return next;
            }
            Thread.sleep(30);
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The first upload of a kind the backend stored, waiting for it while the request is on its way. */
    private static JsonObject recorded(String kind) throws InterruptedException {
        for (int i = 0; i < 200 && backend.store.records(kind).isEmpty(); i++) {
            idle(50);
        }
        return backend.store.records(kind).get(0);
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The workout page's router URL for a collection or plan, as the page sends it; returns the intro screen once its files are in. */
    private static IntroSessionActivity introduce(BaseWebFragment page, String query) throws Exception {
        SupportActivity host = Robolectric.buildActivity(SupportActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.requireView().findViewById(R.id.web_view);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BaseWebFragment.WEB_ROUTER + "?" + query);
        Intent download = next(host);
        assertEquals(VideoDownloadActivity.class.getName(), download.getComponent().getClassName());
        return (IntroSessionActivity) open(next(open(download)));
    }

    /** The time-on-intro report of the given kind the backend took. */
    private static JsonObject browsed(String finishType) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (JsonObject record : backend.store.records("workout-browse")) {
                JsonObject browse = record.getAsJsonArray("data").get(0).getAsJsonObject();
                if (finishType.equals(browse.get("finish_type").getAsString())) {
                    return browse;
                }
            }
            idle(50);
        }
        throw new AssertionError("no workout-browse " + finishType);
    }

    @Test
    public void aCollectionIsDownloadedIntroducedAndThenPlayed() throws Exception {
        TestAccount.signIn(backend);
        IntroSessionActivity intro = introduce(SessionsFragment.newInstance(),
                "action=collections&session=" + URLEncoder.encode("{\"session_uid\":\"core-1\"}", "UTF-8"));
        assertEquals("Core", ((TextView) intro.findViewById(R.id.tv_session_title)).getText().toString());
        assertEquals("Two drills", ((TextView) intro.findViewById(R.id.tv_desc)).getText().toString());
        RecyclerView drills = intro.findViewById(R.id.rlv_drills);
        assertEquals(2, drills.getAdapter().getItemCount());
        RecyclerView rules = intro.findViewById(R.id.rlv_rules);
        rules.measure(0, 0);
        rules.layout(0, 0, 1000, 1000);
        assertTrue(((TextView) rules.getChildAt(0).findViewById(R.id.tv_tap_on_rules)).getText().toString().endsWith("=\nTap it"));

        BitmapUtils.lastClickTime = 0L;
        intro.findViewById(R.id.btn_rlv_next).performClick();
        Intent play = next(intro);
        assertEquals(GameSessionActivity.class.getName(), play.getComponent().getClassName());
        SessionModel model = (SessionModel) play.getSerializableExtra("session_model");
        assertTrue(model.isCollections);
        assertEquals(49, model.sub_games.get(0).getInfo().game_id);
        assertEquals("core-1", browsed("PLAYED").get("session_uid").getAsString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aPlanLeftFromItsIntroReportsTheTimeAsQuit() throws Exception {
        TestAccount.signIn(backend);
        IntroSessionActivity intro = introduce(ExploreFragment.newInstance(), "action=plan&session="
                + URLEncoder.encode("{\"session_uid\":\"core-1\",\"user_plan_id\":3,\"plan_details_id\":4}", "UTF-8"));
        SessionModel model = (SessionModel) intro.getIntent().getSerializableExtra("session_model");
        assertTrue(model.isPlan);
        assertEquals(3, model.user_plan_id);
        BitmapUtils.lastClickTime = 0L;
        intro.findViewById(R.id.img_back).performClick();
        assertEquals("Core", browsed("QUIT").get("session_name").getAsString());
        assertTrue(intro.isFinishing());
        assertNull("no game", Shadows.shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void aTwoDrillSessionIsDownloadedPlayedAndItsResultsSaved() throws Exception {
        TestAccount.signIn(backend);
        int athlete = backend.store.addAthlete(backend.store.userByToken(ACache.get().getString("token")), "Ana", "", "2001", "");
        HostRoxs hub = new HostRoxs("AA:00:00:00:00:01", null);
        hub.addSubRoxs(new SubRoxs(hub.mac, "AA:00:00:00:00:02", null, 1));
        App.instance.hostRoxsList.add(hub);

        SupportActivity host = Robolectric.buildActivity(SupportActivity.class).setup().get();
        SessionsFragment sessions = SessionsFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
        WebView web = sessions.requireView().findViewById(R.id.web_view);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "roxs://router?session=" + URLEncoder.encode("{\"session_id\":9}", "UTF-8"));
        Intent download = next(host);
        assertEquals(VideoDownloadActivity.class.getName(), download.getComponent().getClassName());
        Activity screen = open(download);
        Intent after = next(screen);
        assertEquals("a drill video to fetch, then the session screen", GameSessionActivity.class.getName(), after.getComponent().getClassName());
        GameSessionActivity session = (GameSessionActivity) open(after);
        session.findViewById(R.id.img_play).performClick();
        Intent drill = next(session);
        assertNotNull("the first drill's game opens after the ready countdown", drill);
        assertEquals(49, App.instance.game.getId());
        ((BaseGameActivity) open(drill)).stopGame("normal");
        drill = next(session);
        assertNotNull("the second drill's game opens after the first ends", drill);
        assertEquals(49, App.instance.game.getId());
        ((BaseGameActivity) open(drill)).stopGame("normal");
        Intent results = next(session);
        assertEquals(SessionAssignResultsActivity.class.getName(), results.getComponent().getClassName());
        JsonObject played = recorded("workout-played").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("FINISHED", played.get("finish_type").getAsString());
        assertEquals(2, played.get("end_set").getAsInt());
        assertEquals(9, played.get("session_id").getAsInt());
        Activity assign = open(results);
        assign.findViewById(R.id.tv_assign_results).performClick();
        idle(1000);
        // save once the athlete list has come in (before that the page asks to pick an athlete)
        for (int i = 0; i < 20 && backend.store.records("sessions/save").isEmpty(); i++) {
            assign.findViewById(R.id.btnSave).performClick();
            idle(500);
        }
        JsonObject saved = recorded("sessions/save");
        assertEquals("9", saved.get("session_id").getAsString());
        assertEquals(String.valueOf(athlete), saved.get("athlete_id").getAsString());
    }
}
