package com.obdadex.roxs2.activity.game.session;

import static com.obdadex.roxs2.activity.SignedInApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiUrls;
import app.bitmap.BitmapUtils;
import app.util3.RoxsUtils;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.game.ballpassing.GameBallPassingActivity;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.fragment.tab.create.CreateFragment;
import com.obdadex.roxs2.fragment.tab.create.SessionsFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.bottombar.BottomBar;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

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
    /** The open screens, the front one last, as the system keeps them. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Hub hub;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SignedInApp.startBackend();
        String files = backend.baseUrl() + "files/";
        for (String file : new String[]{"gates.mp4", "intro.mp4", "start.mp3"}) {
            backend.store.putFile(file, new byte[4096]);
        }
        catalogue("sessions", "{\"session_id\":\"9\",\"session_uid\":\"gates\",\"title\":\"Gates session\",\"test_link\":\"\","
                + "\"session_details\":[{\"sequence\":1,\"title\":\"Ball gates\",\"sets\":1,\"rest_time\":5,\"game_type\":2,"
                + "\"game_id\":36,\"rocks_num\":4,\"video_link\":\"" + files + "gates.mp4\",\"preset\":\"{\\\"rounds\\\":3,"
                + "\\\"blinking_time\\\":1,\\\"colors\\\":[\\\"00FF00\\\"]}\"}]}");
        // a collection: its intro video and start audio, one Ball Passing drill, one rule
        catalogue("collections", "{\"session_uid\":\"core-1\",\"test_link\":\"\",\"session_info\":{\"title\":\"Core\","
                + "\"estimated_time\":5,\"brief_description\":\"Gates\",\"video_link\":\"" + files + "intro.mp4\","
                + "\"audio_note\":\"" + files + "start.mp3\"},\"session_sequence\":[{\"drill_name\":\"Ball gates\",\"sets\":1,"
                + "\"rest_time\":5,\"video\":{\"video_uid\":\"v1\",\"game_id\":36,\"rocks_num\":4,\"video_link\":\"" + files
                + "gates.mp4\",\"preset\":\"{\\\"rounds\\\":2,\\\"blinking_time\\\":1,\\\"colors\\\":[\\\"00FF00\\\"]}\"}}],"
                + "\"session_drill_test\":[{\"drill_name\":\"Ball gates\",\"video_link\":\"" + files + "gates.mp4\"}],"
                + "\"rules\":[{\"description\":\"Pass the ball\",\"color\":\"00FF00\"}]}");
    }

    private static void catalogue(String kind, String entry) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(backend.baseUrl() + "_catalogue/" + kind).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(entry.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
    }

    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * What the system does with a screen's startActivity: opens a new screen in front, or, where the manifest's launch
     * mode keeps one instance, hands the intent to the open one and brings it to the front. A finished screen closes.
     */
    private void settle() throws Exception {
        for (Intent intent; (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            launch(intent);
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                boolean wasFront = screen.get() == front();
                screens.remove(screen);
                screen.pause().stop().destroy();
                if (wasFront && !screens.isEmpty()) {
                    screens.get(screens.size() - 1).restart().resume();
                }
            }
        }
    }

    private void launch(Intent intent) throws Exception {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        ActivityController<? extends Activity> open = null;
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().getClass().getName().equals(info.name) && !screen.get().isFinishing()) {
                open = screen;
            }
        }
        boolean single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && open != null && open.get() == front();
        if (single && open != null && open.get() == front()) {
            open.newIntent(intent);
            return;
        }
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        if (single && open != null) {
            screens.remove(open);
            screens.add(open);
            open.newIntent(intent).restart().resume();
        } else {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup());
        }
    }

    /** Runs the app until a screen of the type is in front, or only open when behind (at most the given seconds); returns it. */
    private <T extends Activity> T until(Class<T> type, int seconds, boolean behind) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            idle(100);
            settle();
            for (ActivityController<? extends Activity> screen : screens) {
                if (type.isInstance(screen.get()) && (behind || screen.get() == front())) {
                    return type.cast(screen.get());
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + ", in front: " + front().getClass().getSimpleName());
    }

    private <T extends Activity> T until(Class<T> type, int seconds) throws Exception {
        return until(type, seconds, false);
    }

    /** Signs in, connects a hub with four pods and opens the main screen on the given tab. */
    private MainActivity openMain(int tab) throws Exception {
        SignedInApp.signIn();
        try (okhttp3.Response login = OkGo.getInstance().getOkHttpClient().newCall(new okhttp3.Request.Builder().url(ApiUrls.loginUrl)
                .post(new okhttp3.FormBody.Builder().add("email", "demo@example.com").add("password", "secret1").build()).build()).execute()) {
            ACache.getInstance().putString("token", JsonParser.parseString(login.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("token").getAsString());
        }
        hub = ConnectedPods.connect(1, 4)[0];
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = (MainActivity) front();
        ConnectedPods.run(1000);
        ((BottomBar) main.findViewById(R.id.bottom_bar)).setCurrentItem(tab);
        ConnectedPods.run(1000);
        Shadows.shadowOf(main).getNextStartedActivity(); // a tab's walkthrough
        return main;
    }

    /** Follows the router link of the page the tab loaded that shows this title, as the web view hands it to the tab. */
    private static void follow(BaseWebFragment tab, String title) throws Exception {
        String page;
        try (InputStream in = new URL(RoxsUtils.replaceTemplateTokens(tab.getWebUrl())).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(roxs://router[^\"]*)\">" + Pattern.quote(title) + "<").matcher(page);
        assertTrue(page, link.find());
        String href = link.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        WebView web = tab.requireView().findViewById(R.id.web_view);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
    }

    /** Ball Passing runs while the session screen is in front; returns the gates lit. */
    private int passLitGates(long seconds) throws Exception {
        int lit = 0;
        int[] seen = new int[5];
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end && front() instanceof GameSessionActivity; ) {
            for (int i = 0; i <= 4; i++) { // the hub's own pod (0) is a gate too
                List<String> got = i == 0 ? hub.received : hub.sub(i).received;
                for (; seen[i] < got.size(); seen[i]++) {
                    lit += got.get(seen[i]).contains("0200ff00102d") ? 1 : 0; // a green gate light, blinking
                }
            }
            idle(100);
            settle();
        }
        return lit;
    }

    /** The workout report of this session that the backend took. */
    private static JsonObject played(String key, String value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (JsonObject record : backend.store.records("workout-played")) {
                JsonObject played = record.getAsJsonArray("data").get(0).getAsJsonObject();
                if (value.equals(played.get(key).getAsString())) {
                    return played;
                }
            }
            idle(50);
        }
        throw new AssertionError("no workout-played of " + value);
    }

    @Test
    public void aSessionFromTheSessionsTabPlaysItsDrillOnThePodsToItsResults() throws Exception {
        MainActivity main = openMain(MainFragment.CREATE);
        int athlete = backend.store.addAthlete(backend.store.userByToken(ACache.get().getString("token")), "Ana", "", "2001", "");
        CreateFragment create = find(main.getSupportFragmentManager(), CreateFragment.class);
        ((ViewGroup) ((ViewGroup) create.requireView().findViewById(R.id.tab_create)).getChildAt(0)).getChildAt(CreateFragment.SESSIONS).performClick();
        ConnectedPods.run(500);
        follow(find(main.getSupportFragmentManager(), SessionsFragment.class), "gates");
        GameSessionActivity session = until(GameSessionActivity.class, 20); // once the download screen has the drill video
        assertEquals("Gates session", ((TextView) session.findViewById(R.id.tv_title)).getText().toString());

        BitmapUtils.lastClickTime = 0L;
        session.findViewById(R.id.img_play).performClick();
        // the game screen opens and brings the session screen back to the front: the drill runs behind it
        until(GameBallPassingActivity.class, 10, true);
        assertTrue(front() == session);
        assertTrue("the gates light round after round", passLitGates(30) >= 3);
        SessionAssignResultsActivity results = until(SessionAssignResultsActivity.class, 5);
        JsonObject played = played("session_id", "9");
        assertEquals("FINISHED", played.get("finish_type").getAsString());
        assertEquals(1, played.get("end_set").getAsInt());

        // the results are assigned to the user's athlete and saved
        results.findViewById(R.id.tv_assign_results).performClick();
        idle(1000);
        for (int i = 0; i < 20 && backend.store.records("sessions/save").isEmpty(); i++) {
            results.findViewById(R.id.btnSave).performClick(); // once the athlete list has come in
            idle(500);
        }
        assertEquals(String.valueOf(athlete), backend.store.records("sessions/save").get(0).get("athlete_id").getAsString());
        assertEquals("9", backend.store.records("sessions/save").get(0).get("session_id").getAsString());
    }

    @Test
    public void aCollectionFromTheHomeTabIsIntroducedThenPlayed() throws Exception {
        MainActivity main = openMain(MainFragment.EXPLORE);
        follow(find(main.getSupportFragmentManager(), ExploreFragment.class), "Core");
        IntroSessionActivity intro = until(IntroSessionActivity.class, 20);
        assertEquals("Core", ((TextView) intro.findViewById(R.id.tv_session_title)).getText().toString());
        RecyclerView rules = intro.findViewById(R.id.rlv_rules);
        rules.measure(0, 0);
        rules.layout(0, 0, 1000, 1000);
        assertTrue(((TextView) rules.getChildAt(0).findViewById(R.id.tv_tap_on_rules)).getText().toString().endsWith("=\nPass the ball"));

        BitmapUtils.lastClickTime = 0L;
        intro.findViewById(R.id.btn_rlv_next).performClick();
        GameSessionActivity session = until(GameSessionActivity.class, 10);
        BitmapUtils.lastClickTime = 0L;
        session.findViewById(R.id.img_play).performClick();
        until(GameBallPassingActivity.class, 10, true);
        assertTrue(passLitGates(30) >= 2);
        until(SessionAssignResultsActivity.class, 5);
        assertEquals("FINISHED", played("session_uid", "core-1").get("finish_type").getAsString());
    }
}
