/*
 * Drives the Create tab of the main screen under Robolectric against a local backend that is
 * started and seeded once for the whole class. Each test connects simulated pods through
 * ConnectedPods, builds MainActivity and switches its bottom bar to Create. From there a test
 * works the native program list, the two web-view tabs, the upload of events saved while offline,
 * or the hidden debug button. ConnectedPods.run follows every interaction so queued work can
 * advance before the assertions read the result. Robolectric only records the activities the app
 * starts, so the open helper builds one by hand when a test has to continue into it.
 */
package com.obdadex.roxs2.fragment.tab.create;

import static com.obdadex.roxs2.activity.SignedInApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.bitmap.BitmapUtils;
import app.brightness.GameRegistry;
import app.util3.RoxsUtils;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity;
import com.obdadex.roxs2.activity.video.VideoDownloadActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import com.obdadex.roxs2.model.db.GameEvent;
import com.obdadex.roxs2.model.db.WarningEvent;
import com.obdadex.roxs2.model.event.NetworkConnected;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;

/** The Create tab on the main screen, as a signed-in user with a hub and three pods connected meets it. */
@RunWith(RobolectricTestRunner.class)
public class CreateTabTest {
    private static BackendServer backend;
    /**
     * Assigned in openCreateTab and destroyed after each test, so each test gets a fresh
     * MainActivity.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, so anything a test writes into the backend store can still
        // be there when a later test runs.
        backend = SignedInApp.startBackend();
        backend.seedCatalogue();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void close() {
        // Stays null if a test fails before openCreateTab reaches buildActivity, for example
        // inside signIn; without the check the cleanup would throw and hide the real failure.
        if (screen != null) {
            screen.destroy();
        }
    }

    /** Signs in, connects the pods, opens the main screen and taps its Create tab. */
    private CreateFragment openCreateTab() throws Exception {
        // Three pods is the setup used by every test that does not need a shortage of pods.
        return openCreateTab(3);
    }

    /**
     * Signing in and connecting the pods come first, so MainActivity is created with a signed-in
     * user and pods already present.
     */
    private CreateFragment openCreateTab(int pods) throws Exception {
        signIn();
        // The count is passed straight to ConnectedPods.connect; with 0 the hub alone is present,
        // and the shortage test relies on it counting as one pod.
        ConnectedPods.connect(1, pods);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Lets the screen's startup work settle before the tab switch.
        ConnectedPods.run(1000);
        ((BottomBar) main.findViewById(R.id.bottom_bar)).setCurrentItem(MainFragment.CREATE);
        ConnectedPods.run(1000);
        // Consumes the walkthrough intent here, so later getNextStartedActivity calls see only the
        // screens opened by the test's own taps. Without it, the assertNull in the shortage test
        // would pick up the walkthrough instead.
        shadowOf(main).getNextStartedActivity(); // the Create tab's walkthrough
        return find(main.getSupportFragmentManager(), CreateFragment.class);
    }

    /** SignedInApp's sign-in (the login screen keeps the token the web pages use). */
    private static void signIn() throws Exception {
        SignedInApp.signIn();
    }


    /**
     * Builds and sets up the activity named by the intent's component and passes the intent in, so
     * the new screen sees its extras. asSubclass throws if the named class is not an Activity.
     */
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Taps the tab at this index in the Create tab's strip (Programs, My presets, Sessions). */
    private void tapTab(CreateFragment create, int index) {
        // Child 0 of tab_create is taken as the strip that holds one view per tab, so the index
        // follows the strip's order; tests pass CreateFragment.PRESETS and
        // CreateFragment.SESSIONS.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) create.getView().findViewById(R.id.tab_create)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        // Gives the fragment switch time to run before the caller looks up the newly shown tab.
        ConnectedPods.run(500);
    }

    /** The page the tab's web view loaded, fetched as the web view fetches it. */
    private static String page(BaseWebFragment tab) throws Exception {
        // shown again, the tab asks its page to reload what it lists
        assertEquals("javascript:resetPage()", shadowOf((WebView) tab.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        // The tab's URL holds template tokens that must be replaced first. The prefix check
        // ensures the HTML fetched below comes from this test's backend and not from some other
        // host.
        String url = RoxsUtils.replaceTemplateTokens(tab.getWebUrl());
        assertTrue(url, url.startsWith(backend.baseUrl() + "web/"));
        // A plain URL connection reads the whole body as UTF-8, and try-with-resources closes the
        // stream even if the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Follows the page's first router link as the web view hands it to the fragment; returns the screen it opens. */
    private Intent followFirstLink(BaseWebFragment tab, String page) throws Exception {
        Matcher link = Pattern.compile("href=\"(roxs://router[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        // Undoes the HTML escaping in the attribute value. &amp; is replaced last, so a doubly
        // escaped &amp;quot; becomes the text &quot; rather than a quote character.
        String href = link.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        WebView web = tab.getView().findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        // Polls against the wall clock for up to PATIENCE_MS. Each round advances the pods by 100,
        // checks for a started screen and sleeps 20 ms so other threads can progress. On timeout
        // it returns null, and the caller then fails when it reads the intent.
        for (long end = System.currentTimeMillis() + SignedInApp.PATIENCE_MS; System.currentTimeMillis() < end; ) {
            ConnectedPods.run(100);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void aProgramCardOpensItsGroupingThenItsSetup() throws Exception {
        openCreateTab();
        ProgramsFragment programs = find(main.getSupportFragmentManager(), ProgramsFragment.class);
        RecyclerView cards = programs.getView().findViewById(R.id.rv_programs);
        // The seeded catalogue is expected to give twelve program cards.
        assertEquals(12, cards.getAdapter().getItemCount());
        cards.scrollToPosition(0); // the list opens on the card last looked at (an earlier test's)
        ConnectedPods.run(300);
        // Cleared before every card tap in these tests, so a value left over from an earlier tap
        // cannot decide whether this tap is handled.
        BitmapUtils.lastClickTime = 0L;
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        ConnectedPods.run(300);
        // The tap sets the app's current game (id 44) before any screen opens.
        assertEquals(44, App.instance.game.getId());
        // The grouping screen is built by hand here so that its own button can be clicked.
        Activity grouping = open(shadowOf(main).getNextStartedActivity());
        assertTrue(grouping instanceof ChooseGroupNewActivity);

        // Choosing all pods on the grouping screen leads on to the program's custom setup screen.
        grouping.findViewById(R.id.rlAllRox).performClick();
        ConnectedPods.run(300);
        assertTrue(open(shadowOf(grouping).getNextStartedActivity()) instanceof OpenReact3CustomSetupActivity);
    }

    @Test
    public void aProgramNeedingMorePodsThanAreConnectedOnlySaysSo() throws Exception {
        openCreateTab(0); // the hub alone, itself one pod
        RecyclerView cards = find(main.getSupportFragmentManager(), ProgramsFragment.class).getView().findViewById(R.id.rv_programs);
        cards.scrollToPosition(1);
        ConnectedPods.run(300);
        BitmapUtils.lastClickTime = 0L;
        // After the scroll, position 1 is laid out, so its view holder exists.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick(); // LED Program: two pods at least
        ConnectedPods.run(300);
        // The game is still selected even though nothing is launched.
        assertEquals(47, App.instance.game.getId());
        assertNull(shadowOf(main).getNextStartedActivity());
        PromptDialog prompt = find(main.getSupportFragmentManager(), PromptDialog.class);
        // With only the hub, the message is formatted with 1 and 2, which the inline comments
        // above read as pods connected against the two the program needs.
        assertEquals(main.getString(R.string.text_some_roxs_is_not_connected, 1, 2), prompt.getArguments().getString("message"));
    }

    @Test
    public void thePresetsAndSessionsTabsShowWhatTheBackendHolds() throws Exception {
        // A preset for game 44 goes straight into the backend store under a fresh login for the
        // demo user, before the app opens, so the presets page has a row to list.
        JsonObject preset = JsonParser.parseString("{\"game_id\":44,\"preset_title\":\"Quick hands\",\"preset_description\":\"\","
                + "\"details\":{\"goal_type\":\"time\",\"goal_value\":\"30\",\"roxs_num\":2}}").getAsJsonObject();
        backend.store.savePreset(backend.store.login("demo@example.com", "secret1"), preset, null, backend.baseUrl() + "files/");
        CreateFragment create = openCreateTab();

        tapTab(create, CreateFragment.PRESETS);
        MyPresetsFragmentWeb presets = find(main.getSupportFragmentManager(), MyPresetsFragmentWeb.class);
        // Confirms the tab is actually the one shown and not just attached.
        assertTrue(presets.isSupportVisible());
        String shown = page(presets);
        // The page must show both the signed-in user and the preset as link text.
        assertTrue(shown, shown.contains("Signed in as demo") && shown.contains(">Quick hands</a>"));
        // Following the preset's link selects its game and preset, then opens the grouping screen.
        Intent played = followFirstLink(presets, shown);
        assertEquals(ChooseGroupNewActivity.class.getName(), played.getComponent().getClassName());
        assertEquals(44, App.instance.game.getId());
        assertEquals("Quick hands", App.instance.game.getParamPresetInfo().preset_title);

        tapTab(create, CreateFragment.SESSIONS);
        SessionsFragment sessions = find(main.getSupportFragmentManager(), SessionsFragment.class);
        assertTrue(sessions.isSupportVisible());
        shown = page(sessions);
        // Only the link text is checked; whatever the store holds for this user supplies the
        // warm-up session.
        assertTrue(shown, shown.contains(">warm-up</a>"));
        Intent session = followFirstLink(sessions, shown);
        assertEquals(VideoDownloadActivity.class.getName(), session.getComponent().getClassName());
    }

    @Test
    public void offlineGameAndWarningEventsAreUploadedAndMarked() throws Exception {
        // rows a game played offline left in this user's database: start, a hit, end, then a start with no end yet
        signIn();
        // Switches LitePal to the database named after the signed-in user's uid held in ACache, so
        // the rows written below land where the app reads them. Rows left over from earlier tests
        // are then deleted.
        LitePal.use(LitePalDB.fromDefault(ACache.getInstance().getString("uid")));
        LitePal.deleteAll(GameEvent.class);
        LitePal.deleteAll(WarningEvent.class);
        // Fills the registry, so findGame(44) resolves and the rows below are attributed to game
        // 44.
        ProgramsFragment.initGames();
        App.instance.setGame(GameRegistry.findGame(44), true);
        GameEvent start = new GameEvent(101);
        start.event_type = 100; // a start row, its parameters left out
        // Timestamps: a start at 1000, a hit at 1500 and an end at 61000 make one finished game.
        // Its expected length is 61000 − 1000 = 60000, with three rows in detailed_data.
        start.updateTsAndSave(1000);
        new GameEvent(2, "C0:FF:EE:00:01:01").updateTsAndSave(1500);
        new GameEvent(101).updateTsAndSave(61000);
        GameEvent next = new GameEvent(101);
        next.event_type = 100;
        next.updateTsAndSave(70000);
        new WarningEvent("Game not found", "{\"game_id\":99}").save();

        openCreateTab();
        // Waits until both uploads have arrived and exactly the three finished rows are marked
        // expire = 1.
        SignedInApp.await(() -> !backend.store.records("game-events").isEmpty() && !backend.store.records("errors").isEmpty()
                && LitePal.where("expire = ?", "1").count(GameEvent.class) == 3);

        List<JsonObject> games = backend.store.records("game-events");
        assertEquals(1, games.size());
        JsonObject game = games.get(0);
        assertEquals(44, game.get("game_id").getAsInt());
        assertEquals(60000, game.get("game_length").getAsLong());
        assertEquals(3, game.getAsJsonArray("detailed_data").size());
        assertEquals(3, LitePal.where("expire = ?", "1").count(GameEvent.class));
        assertEquals(70000, LitePal.where("expire = ?", "0").findFirst(GameEvent.class).ts); // still waits for its end
        // error_data arrives URL-encoded and is decoded before the text search.
        String errors = URLDecoder.decode(backend.store.records("errors").get(0).get("error_data").getAsString(), "UTF-8");
        assertTrue(errors, errors.contains("Game not found"));
        // The warning row is marked only after its upload, so the wait is needed even though the
        // error has already been seen.
        SignedInApp.await(() -> LitePal.where("expire = ?", "0").count(WarningEvent.class) == 0);
        assertEquals(0, LitePal.where("expire = ?", "0").count(WarningEvent.class));

        // the waiting game ends while offline; when the network returns, it goes up alone
        new GameEvent(101).updateTsAndSave(80000);
        // Reconnecting the network triggers the upload. Only the start at 70000 and the end at
        // 80000 go up, giving a length of 10000 and two detailed rows; the rows already marked are
        // not sent again.
        EventBus.getDefault().post(new NetworkConnected());
        SignedInApp.await(() -> backend.store.records("game-events").size() == 2);
        assertEquals(10000, backend.store.records("game-events").get(1).get("game_length").getAsLong());
        assertEquals(2, backend.store.records("game-events").get(1).getAsJsonArray("detailed_data").size());
    }

    @Test
    public void sixQuickTapsOnTheHiddenButtonOpenDeveloperMode() throws Exception {
        CreateFragment create = openCreateTab();
        // Five taps in quick succession are one short of the count that opens the mode.
        for (int i = 0; i < 5; i++) {
            create.getView().findViewById(R.id.btnDebug).performClick();
        }
        ConnectedPods.run(1000);
        assertNull("five taps are not enough", find(main.getSupportFragmentManager(), DevModeFragment.class));
        create.getView().findViewById(R.id.btnDebug).performClick(); // the sixth, but the first was over 800 ms ago
        ConnectedPods.run(300);
        // A sixth tap outside the time window still fails, which shows the count is of recent taps
        // and not a running total.
        assertNull(find(main.getSupportFragmentManager(), DevModeFragment.class));
        // Six taps within the window open developer mode.
        for (int i = 0; i < 6; i++) {
            create.getView().findViewById(R.id.btnDebug).performClick();
        }
        ConnectedPods.run(500);
        assertNotNull(find(main.getSupportFragmentManager(), DevModeFragment.class));
    }
}
