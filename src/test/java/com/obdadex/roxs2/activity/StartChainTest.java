/*
 * Runs the app's first-run start chain under Robolectric against a local BackendServer: one
 * account is registered once for the whole class, and each test begins from a fresh preference
 * cache and a created splash screen. Screens are followed by taking the intent an activity started
 * and building that class with it, while run advances the main looper in 100 ms steps and sleeps
 * briefly so HTTP answers from real threads can post. login and mainAfterLogin chain the login,
 * welcome and Main screens that most tests build on. After each test both preference files are
 * wiped, so every test meets a new install.
 */
package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiUrls;
import app.callback.StringResponseCallback;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.request.GetRequest;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.tab.create.CreateFragment;
import com.obdadex.roxs2.model.Result;
import com.obdadex.roxs2.utils.cache.ACache;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.bottombar.BottomBar;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.WelcomeDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.prefs.PrefsHolder;
import start.StartApp;

/** The start chain as a new user meets it: splash, guide, login against the backend stand-in, main, walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * Shared by every test in the class: started once before the first and stopped once after the
     * last.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // ApiUrls reads the base URL once per Robolectric sandbox, which earlier test classes may share: reuse their port.
        backend = BackendServer.startForApp();
        // The captcha is issued and verified before registering, and its code goes into the body,
        // so the account that login() signs into already exists when any test runs.
        String code = backend.store.newCaptcha("test", 4);
        backend.store.verifyCaptcha("test", code);
        JsonObject body = new JsonObject();
        body.addProperty("nickname", "Ana");
        body.addProperty("email", "ana@example.com");
        body.addProperty("password", "secret1");
        body.add("interest", new JsonArray());
        body.add("goals", new JsonArray());
        body.addProperty("code", code);
        backend.store.register("test", body);
    }

    /**
     * Only created in launch(); the routing test takes it on through start, resume and visible.
     */
    private ActivityController<SplashActivity> splash;

    /** A launch: the manifest's providers start, then the launcher screen (the others are opened from here directly). */
    @Before
    public void launch() throws Exception {
        // a new process: no preferences cached by an earlier test's app (its stored login can't be read with this app's key)
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(PrefsHolder.class, "HOLDERS")).clear();
        // Providers start before the splash is built, the order a process launch runs them in.
        StartApp.startProviders(RuntimeEnvironment.getApplication());
        splash = Robolectric.buildActivity(SplashActivity.class).create();
    }

    /** PrefsHolder keeps its files for the tests after this one: they start as a new install. */
    @After
    public void uninstall() {
        // commit writes synchronously, so the cleared files are on disk before the next test's
        // launch drops the cached holders.
        PrefsHolder.get("").preferences.edit().clear().commit();
        PrefsHolder.get("OOBE").prefs.edit().clear().commit();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Advances the looper in whole 100 ms steps, rounding up: run(250) idles at t=0, 100 and 200,
     * so 300 ms pass. The 10 ms real sleep per step lets background threads deliver answers to the
     * looper.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * getNextStartedActivity consumes the intent, so a second follow from the same screen sees the
     * one after it. setup() takes the new screen through create, start, resume and visible.
     */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), next);
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            // A started class that can't be loaded fails the test as an assertion rather than an
            // error.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search that matches a substring of any TextView (buttons included), counting
     * only views whose whole ancestor chain is visible and attached.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The welcome dialog that Main shows a new user (other dialogs may be up over it). */
    private static WelcomeDialog welcomeDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing keeps a dialog that has since been dismissed from being returned.
            if (dialog instanceof WelcomeDialog && dialog.isShowing()) {
                return (WelcomeDialog) dialog;
            }
        }
        throw new AssertionError("no welcome dialog: " + ShadowDialog.getShownDialogs());
    }

    private static Activity login(String password) throws InterruptedException {
        // Built directly rather than reached through the splash and guide, so tests can sign in at
        // once.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Gives the new screen 300 ms of looper time before its fields are filled.
        run(300);
        ((TextView) login.findViewById(R.id.et_email)).setText("ana@example.com");
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        SignedInApp.await(() -> login.isFinishing() || login.findViewById(R.id.text_view) != null); // the answer, or its refusal on top
        // Lets the screen act on the answer, such as starting the next activity, before the caller
        // looks.
        run(2000);
        return login;
    }

    /** Logs in and follows the welcome screen to Main, as the app leads a user there. */
    private static Activity mainAfterLogin() throws InterruptedException {
        // follow consumes the intent login started; it must be the welcome screen.
        Activity welcome = follow(login("secret1"));
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // Gives the welcome screen 2000 ms of looper time to start the screen that follow then
        // opens as Main.
        run(2000);
        Activity main = follow(welcome);
        run(1000);
        return main;
    }

    @Test
    public void splashRoutesToTheGuideOnFirstRun() throws Exception {
        splash.start().resume().visible();
        // The splash waits DURATION before routing; the extra 500 ms covers the step rounding in
        // run.
        run(SplashActivity.DURATION + 500);
        // Preferences are cleared after each test, so the splash always sees a first run and opens
        // the guide.
        assertEquals(GuidePageActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAnAccountTheBackendHoldsReachesMainAndItsTabBarSwitchesTabs() throws Exception {
        Activity main = mainAfterLogin();
        // the welcome dialog's full tour opens the walk-through of every section
        WelcomeDialog hello = welcomeDialog();
        hello.startAllButton.performClick();
        assertFalse(hello.isShowing());
        // This consumes the "all" walkthrough intent, so the intent read after the tab click
        // belongs to the tab.
        assertEquals("all", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        // the system's permission screen offers what the manifest declares; the user allows it all
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        List<String> declared = Arrays.asList(main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // New int arrays hold zeros, which equal PERMISSION_GRANTED; only permissions the manifest
        // doesn't declare are set to denied. Declared ones are also granted on the application so
        // later permission checks agree with the results.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (declared.contains(asked.requestedPermissions[i])) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            } else {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        // Delivered by hand, since no system screen answers the request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        run(500);
        for (Fragment shown : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            // With every declared permission allowed, no PromptDialog may show the set_auth text.
            assertFalse(shown instanceof PromptDialog && shows(shown.getView(), main.getString(R.string.set_auth)));
        }
        BottomBar bar = main.findViewById(R.id.bottom_bar);
        // Five tabs, with the first selected on arrival.
        assertEquals(5, bar.tabs.size());
        assertEquals(0, bar.selectedPosition);

        bar.tabs.get(MainFragment.CREATE).performClick();
        run(500);
        // The bar's selected position follows the clicked tab index.
        assertEquals(MainFragment.CREATE, bar.selectedPosition);
        assertTrue(((MainActivity) main).findFragment(MainFragment.class).findChildFragment(CreateFragment.class).isSupportVisible());
        Intent walk = shadowOf(main).getNextStartedActivity();
        assertEquals(WalkThroughActivity.class.getName(), walk.getComponent().getClassName());
        assertEquals("create", walk.getStringExtra("type"));
    }

    /** Signed in on another device: the backend drops this one's token, Main's next request asks to sign in again, and its button opens login. */
    @Test
    public void aTokenTheBackendDroppedMakesMainAskToSignInAgain() throws Exception {
        MainActivity main = (MainActivity) mainAfterLogin();
        // Revokes on the server the token the app cached at login, as a sign-in elsewhere would.
        backend.store.logout(ACache.get().getString("token"));
        // Any authenticated request now gets the refusal; this GET plays the role of Main's next
        // request.
        new GetRequest<Result>(ApiUrls.athleteUrl).execute(new StringResponseCallback<Result>(0) {
        });
        SignedInApp.await(() -> SignedInApp.find(main.getSupportFragmentManager(), PromptDialog.class) != null);
        // The prompt fragment exists once await returns; this second of looper time lets its view
        // be created and filled.
        run(1000);
        PromptDialog prompt = SignedInApp.find(main.getSupportFragmentManager(), PromptDialog.class);
        assertEquals("Please sign in again", ((TextView) prompt.getView().findViewById(R.id.tv_msg)).getText().toString());
        // The refusal also removes the cached token.
        assertTrue(ACache.get().getString("token") == null);
        prompt.getView().findViewById(R.id.btn_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWelcomeDialogsSkipAllMarksEverySectionSeen() throws Exception {
        mainAfterLogin();
        WelcomeDialog hello = welcomeDialog();
        // Skip marks all five OOBE sections seen, plus the walkthrough skip flag in the default
        // preferences.
        hello.skipButton.performClick();
        assertFalse(hello.isShowing());
        for (String section : new String[]{"explore", "create", "setup", "analytics", "more"}) {
            assertTrue(section, PrefsHolder.get("OOBE").prefs.getBoolean(section, false));
        }
        assertTrue(PrefsHolder.get("").prefs.getBoolean("walk_through_skip_1", false));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStaysOnLogin() throws Exception {
        Activity login = login("wrong-password");
        // A refused login starts no screen; the server's message is shown on the login screen
        // itself.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertTrue(shows(login.getWindow().getDecorView(), "Incorrect email or password"));
    }

    /** The words of the walk-through page the pager turns to (it holds the neighbouring pages beside it). */
    private static String pageShown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager places page n at left n × width, so with width 320 and current item 2 the
            // page at left 640 is the one on screen.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return ((TextView) pager.getChildAt(i).findViewById(R.id.tv_message)).getText().toString();
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The colour the indicator draws inside its leftmost dot: the first opaque pixel of its middle row. */
    private static int firstDotColour(View indicator) {
        // Draws the indicator into a bitmap and scans the middle row from x = 0 for the first
        // fully opaque pixel, taken as the leftmost dot's colour.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        int x = 0;
        while (Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2)) < 255) {
            x++;
        }
        return drawn.getPixel(x, drawn.getHeight() / 2);
    }

    /** The welcome dialog's full tour: each section after the first shows its own words and its first dot current, and the last marks all seen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFullTourShowsEachSectionsOwnPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkThroughActivity.class).putExtra("type", "all");
        Activity walk = Robolectric.buildActivity(WalkThroughActivity.class, intent).setup().get();
        ViewPager pager = walk.findViewById(R.id.vp_walk_through);
        // The ten pages in the order the full tour shows them, section after section.
        int[] pages = {R.string.we_have_latest, R.string.it_will_never_end, R.string.reduce_down_time, R.string.you_will_get,
                R.string.easily_synch, R.string.with_simple, R.string.easy_character, R.string.you_get_contextual,
                R.string.get_samples, R.string.above_all_roxs};
        for (int page : pages) {
            // Lets the pager finish turning before the page on screen is read.
            run(300);
            assertEquals(walk.getString(page), pageShown(pager));
            if (pager.getCurrentItem() == 0) {
                // Checked only when the pager is back at item 0, the first page of each new
                // section. Real pixels for this need the NATIVE graphics mode set on this test.
                assertEquals(Color.DKGRAY, firstDotColour(walk.findViewById(R.id.vi_indicator)));
            }
            walk.findViewById(R.id.tv_got_it).performClick();
        }
        // The tenth click ends the tour: the screen finishes and the skip flag is set.
        assertTrue(walk.isFinishing());
        assertTrue(PrefsHolder.get("").prefs.getBoolean("walk_through_skip_1", false));
    }

    @Test
    public void theWalkthroughPagesStepThroughAndMarkTheSectionDone() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalkThroughActivity.class).putExtra("type", "explore");
        Activity walk = Robolectric.buildActivity(WalkThroughActivity.class, intent).setup().get();
        ViewPager pager = walk.findViewById(R.id.vp_walk_through);
        View next = walk.findViewById(R.id.tv_got_it);
        // Three clicks move the pager to items 1, 2 and 3; the fourth click, after the loop,
        // finishes the four-page explore section and marks it seen.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            run(300);
            assertEquals(page, pager.getCurrentItem());
        }
        next.performClick();
        assertTrue(walk.isFinishing());
        assertTrue(PrefsHolder.get("OOBE").prefs.getBoolean("explore", false));
    }
}
