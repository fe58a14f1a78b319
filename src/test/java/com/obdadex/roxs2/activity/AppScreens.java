package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;
import com.obdadex.roxs2.view.bottombar.BottomBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;

/**
 * Test helper: the app's screens as the system keeps them (each started screen opened in front, launch modes followed,
 * finished screens closed), opened from the main screen and its web pages' links.
 */
public final class AppScreens {
    /** The open screens, the front one last. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Adds an entry to the backend stand-in's catalogue (sessions, collections, exercises, programs). */
    public static void catalogue(backend.BackendServer backend, String kind, String entry) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(backend.baseUrl() + "_catalogue/" + kind).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (java.io.OutputStream out = post.getOutputStream()) {
            out.write(entry.getBytes(StandardCharsets.UTF_8));
        }
        org.junit.Assert.assertEquals(200, post.getResponseCode());
    }

    /** Closes every screen, so that a next test in this JVM meets none of them. */
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.get().finish();
            screen.pause().stop().destroy();
        }
    }

    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * What the system does with a screen's startActivity: opens a new screen in front, or, where the manifest's launch
     * mode keeps one instance, hands the intent to the open one and brings it to the front (a single-task one clears the
     * screens above it). A finished screen closes.
     */
    public void settle() throws Exception {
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

    public void launch(Intent intent) throws Exception {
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
            // a single-task screen closes the screens above it in its task (a single-instance one keeps a task of its own)
            List<ActivityController<? extends Activity>> above = info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK
                    ? List.of() : new ArrayList<>(screens.subList(screens.indexOf(open) + 1, screens.size()));
            for (ActivityController<? extends Activity> screen : above) {
                if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(screen.get().getComponentName(), 0)
                        .launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                    screens.remove(screen);
                    screen.get().finish();
                    screen.destroy();
                }
            }
            screens.remove(open);
            screens.add(open);
            open.newIntent(intent).restart().resume();
        } else {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(type, intent).setup());
        }
    }

    /** Runs the app until a screen of the type is in front, or only open when behind (at most the given seconds, or PATIENCE_MS if longer); returns it. */
    public <T extends Activity> T until(Class<T> type, int seconds, boolean behind) throws Exception {
        for (long end = System.currentTimeMillis() + Math.max(seconds * 1000L, SignedInApp.PATIENCE_MS); System.currentTimeMillis() < end; ) {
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

    public <T extends Activity> T until(Class<T> type, int seconds) throws Exception {
        return until(type, seconds, false);
    }

    /** SignedInApp's sign-in (the login screen keeps the token the web pages use). */
    public static void signIn() throws Exception {
        SignedInApp.signIn();
    }

    /** Opens the main screen of a signed-in user with connected pods, on the given tab. */
    public MainActivity openMain(int tab) throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity main = (MainActivity) front();
        ConnectedPods.run(1000);
        ((BottomBar) main.findViewById(R.id.bottom_bar)).setCurrentItem(tab);
        ConnectedPods.run(1000);
        Shadows.shadowOf(main).getNextStartedActivity(); // a tab's walkthrough
        return main;
    }

    /** Follows the router link of the page the tab loaded that shows this title, as the web view hands it to the tab. */
    public static void follow(BaseWebFragment tab, String title) throws Exception {
        String page;
        // as the web view asks for it: spaces (the user agent has some) encoded
        try (InputStream in = new URL(RoxsUtils.replaceTemplateTokens(tab.getWebUrl()).replace(" ", "%20")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(roxs://router[^\"]*)\">" + Pattern.quote(title) + "<").matcher(page);
        assertTrue(page, link.find());
        String href = link.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        WebView web = tab.requireView().findViewById(R.id.web_view);
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
    }

}
