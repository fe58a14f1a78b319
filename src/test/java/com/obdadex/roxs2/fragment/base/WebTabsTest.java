package com.obdadex.roxs2.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.obdadex.roxs2.TestAccount;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.activity.video.VideoDownloadActivity;
import com.obdadex.roxs2.fragment.tab.analytics.AnalyticsFragment;
import com.obdadex.roxs2.fragment.tab.create.MyPresetsFragmentWeb;
import com.obdadex.roxs2.fragment.tab.create.SessionsFragment;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseDetailActivity;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseFragment;
import com.obdadex.roxs2.fragment.tab.explore.ExploreFragment;
import com.obdadex.roxs2.fragment.tab.more.AthletesFragment;
import com.obdadex.roxs2.fragment.tab.more.DebugToolsWebFragment;
import com.obdadex.roxs2.fragment.tab.more.RemoteStartTestFragment;
import com.obdadex.roxs2.fragment.tab.setup.HowToFragment;
import com.obdadex.roxs2.model.session.SessionModel;
import com.obdadex.roxs2.model.video.VideoItem;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Each web tab loads its page from the backend, and the pages' roxs://router URLs open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class WebTabsTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestAccount.startBackend();
        backend.seedCatalogue();
    }

    @Before
    public void signIn() throws Exception {
        TestAccount.signIn(backend);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * commitNow attaches the fragment at once so its view exists on return; the 100 ms idle lets
     * work the fragment posted, such as its page load, run.
     */
    private static SupportActivity host(Fragment fragment) {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Returns null when the fragment's layout has no view of that id, which the loading test
     * relies on to try both WebView ids.
     */
    private static WebView web(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /**
     * A real HTTP request from the test thread to the backend; anything but status 200 fails the
     * test, and the whole body is read as UTF-8.
     */
    private static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eachWebTabLoadsItsPageFromTheBackend() throws Exception {
        // tabs and pages are parallel: tabs[i] must load pages[i], so a new tab needs its page
        // name at the same index.
        Fragment[] tabs = {ExploreFragment.newInstance(), SessionsFragment.newInstance(), MyPresetsFragmentWeb.newInstance(),
                AnalyticsFragment.newInstance(), HowToFragment.newInstance(), ExerciseFragment.newInstance(),
                AthletesFragment.newInstance("club_coach"), DebugToolsWebFragment.newInstance(),
                RemoteStartTestFragment.newInstance("remote-token")};
        String[] pages = {"explore", "sessions", "my-presets", "analytics", "how-to", "exercises", "club-staff",
                "debug-tools", "remote-start"};
        for (int i = 0; i < tabs.length; i++) {
            host(tabs[i]);
            WebView web = web(tabs[i], R.id.web_view);
            // Each fragment uses one of two WebView ids; web_view is tried first, and web is used
            // when that view is missing or loaded nothing.
            String url = web == null ? null : Shadows.shadowOf(web).getLastLoadedUrl();
            url = url != null ? url : Shadows.shadowOf(web(tabs[i], R.id.web)).getLastLoadedUrl();
            assertNotNull(pages[i], url);
            // For "explore" the URL must begin with baseUrl() + "web/explore?", so a query string
            // is required.
            assertTrue(url, url.startsWith(backend.baseUrl() + "web/" + pages[i] + "?"));
            // The seeded page carries its own name in an h1, which shows the URL reaches that page
            // and not only one with the right prefix.
            assertTrue(url, page(url).contains("<h1>" + pages[i] + "</h1>"));
        }
    }

    @Test
    public void closingAWebPageReleasesItsBridge() {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        DebugToolsWebFragment tools = DebugToolsWebFragment.newInstance();
        // Loaded as the root fragment through the fragmentation library, then the looper is idled
        // until no work is left.
        activity.loadRootFragment(android.R.id.content, tools);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The bridge is whatever object the page registered under "JSBridge"; it is checked as
        // registered first, so the false result at the end shows it was unregistered, not never
        // registered.
        Object bridge = Shadows.shadowOf(web(tools, R.id.web)).getJavascriptInterface("JSBridge");
        assertTrue(EventBus.getDefault().isRegistered(bridge));
        tools.requireView().findViewById(R.id.ib_back).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A null view shows that the back button closed the page and its view was destroyed.
        assertNull(tools.getView());
        assertFalse("the closed page's bridge still gets events", EventBus.getDefault().isRegistered(bridge));
    }

    private static Intent route(BaseWebFragment fragment, String query) throws InterruptedException {
        SupportActivity activity = host(fragment);
        WebView web = web(fragment, R.id.web_view);
        // The router URL is passed straight to the client's shouldOverrideUrlLoading, as if the
        // page had navigated there; only fragments that use the web_view id can be routed this
        // way.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BaseWebFragment.WEB_ROUTER + "?" + query);
        return started(activity);
    }

    /** The next screen the activity opens, waiting for the backend's answer where the route asks it first; null once it prompts. */
    static Intent started(SupportActivity activity) throws InterruptedException {
        // Polls on the wall clock for up to SignedInApp.PATIENCE_MS, because a route may wait on a
        // real HTTP answer; each round advances the looper 100 ms and then checks for a started
        // intent or a PromptDialog.
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null || SignedInApp.find(activity.getSupportFragmentManager(), PromptDialog.class) != null) {
                return next;
            }
            // Real time passes here so the backend's answer can arrive, since looper time alone
            // does not move another thread.
            Thread.sleep(30);
        }
        return null;
    }

    /**
     * Form encoding turns the JSON into one query value, with braces, quotes, colons and commas
     * percent-encoded.
     */
    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    @Test
    public void routerUrlsOpenTheScreensTheyName() throws Exception {
        // The values here, id 7, game_id 35 and 3 rounds, are the ones the asserts expect on
        // App.instance.game after the route plays the preset.
        String preset = "{\"id\":7,\"game_id\":35,\"preset_title\":\"Steady\",\"details\":{\"rounds\":3}}";
        Intent drill = route(ExploreFragment.newInstance(), "video=" + encode("{\"game_id\":36,\"video_uid\":\"v1\",\"title\":\"Pass\"}"));
        assertEquals(VideoDetailsActivity.class.getName(), drill.getComponent().getClassName());
        VideoItem video = (VideoItem) drill.getSerializableExtra("video");
        assertEquals(36, video.game_id);

        Intent exercise = route(ExerciseFragment.newInstance(), "exercise_uid=ex-1");
        assertEquals(ExerciseDetailActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("ex-1", exercise.getStringExtra("exercise_uid"));

        // With no hosts in hostRoxsList the preset route shows a prompt instead of starting a
        // screen, so started returns null.
        Intent noPods = route(MyPresetsFragmentWeb.newInstance(), "preset=" + encode(preset));
        assertNull("too few pods: the prompt, no screen", noPods);
        // One hub with one sub is added; with it the same route starts the game's intro screen.
        HostRoxs hub = new HostRoxs("AA:00:00:00:00:01", null);
        hub.addSubRoxs(new SubRoxs(hub.mac, "AA:00:00:00:00:02", null, 1));
        App.instance.hostRoxsList.add(hub);
        Intent played = route(MyPresetsFragmentWeb.newInstance(), "preset=" + encode(preset));
        // The expected class is read from the game the route set up, so the check holds whichever
        // intro screen that game names.
        assertEquals(App.instance.game.getIntroduceTargetActivity().getName(), played.getComponent().getClassName());
        assertEquals(35, App.instance.game.getId());
        assertEquals(7, App.instance.game.getPresetId());
        assertEquals(3, App.instance.game.getBodyControlParameters().getRoundsSet());

        // The URL gives only session_id 1; the single sub-game with game_id 44 checked below does
        // not come from it.
        Intent session = route(SessionsFragment.newInstance(), "session=" + encode("{\"session_id\":1}"));
        assertEquals(VideoDownloadActivity.class.getName(), session.getComponent().getClassName());
        SessionModel model = (SessionModel) session.getSerializableExtra("session_model");
        assertEquals(1, model.sub_games.size());
        assertEquals(44, model.sub_games.get(0).getInfo().game_id);
    }
}
