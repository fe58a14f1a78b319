package com.obdadex.roxs2.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.PrefsHolder;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.utils.cache.ACache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import start.StartApp;

/** Test helper: the backend stand-in with one account, and a sign-in through the app's own start and login screens. */
public final class SignedInApp {
    private SignedInApp() {
    }

    /** How long a test waits for what the app does on other threads or by the wall clock: minutes, for a busy machine. */
    public static final long PATIENCE_MS = 5 * 60_000;

    /** Starts the backend stand-in holding demo@example.com; ApiUrls reads the setting once per run, so a later class reuses the port. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = BackendServer.startForApp();
        JsonObject account = new JsonObject();
        account.addProperty("nickname", "demo");
        account.addProperty("email", "demo@example.com");
        account.addProperty("password", "secret1");
        account.addProperty("code", backend.store.newCaptcha("test", 4));
        backend.store.verifyCaptcha("test", account.get("code").getAsString());
        backend.store.register("test", account);
        return backend;
    }

    /** Signs in as demo@example.com, the account startBackend() holds. */
    public static void signIn() {
        signIn("demo@example.com", "secret1");
    }

    /** The app instance of the last sign-in: Robolectric makes a new one for each test. */
    private static App signedInApp;

    /**
     * Signs in as a user does: the app starts (the manifest's providers, then its launcher screen), the first-run
     * guide is stepped through to its last page's button, the login screen gets the e-mail and password and its
     * sign-in button is pressed. Returns once the app has stored the login and opened its welcome screen (which a
     * signed-in app's start opens straight from the splash). The backend stand-in must hold the account.
     */
    public static void signIn(String email, String password) {
        start(email, password);
        signedInApp = App.instance;
    }

    /** The login screen as a new user reaches it: the app's start, then the first-run guide. */
    public static LoginActivity openLogin() {
        return (LoginActivity) start(null, null);
    }

    /** Follows the app's start to the login screen (returned when no e-mail is given) or through it to the welcome screen. */
    private static Activity start(String email, String password) {
        try {
            return startApp(email, password);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity startApp(String email, String password) throws Exception {
        // a new process: no preferences or cache objects kept by an earlier test's app (its stored login can't be
        // read with this app's key)
        ((Map<?, ?>) ReflectionHelpers.getStaticField(PrefsHolder.class, "HOLDERS")).clear();
        ReflectionHelpers.setStaticField(ACache.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startProviders(app);
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        boolean typed = false;
        for (long end = System.currentTimeMillis() + PATIENCE_MS; !next.getComponent().getClassName().equals(WelcomeActivity.class.getName()); ) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            opened.add(screen);
            if (screen.get() instanceof LoginActivity && email == null) {
                close(opened);
                return screen.get();
            }
            for (next = null; next == null; next = shadowOf(app).getNextStartedActivity()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("signing in stopped on " + screen.get().getClass().getSimpleName());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                ViewPager guide = screen.get().findViewById(R.id.view_pager);
                if (guide != null && screen.get() instanceof GuidePageActivity) {
                    // swipes to the last page and taps its button
                    guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                    shadowOf(Looper.getMainLooper()).idle();
                    ((FragmentStatePagerAdapter) guide.getAdapter()).getItem(guide.getCurrentItem()).requireView()
                            .findViewById(R.id.tv_create_account).performClick();
                } else if (screen.get() instanceof LoginActivity && !typed) {
                    ((TextView) screen.get().findViewById(R.id.et_email)).setText(email);
                    ((TextView) screen.get().findViewById(R.id.et_pwd)).setText(password);
                    screen.get().findViewById(R.id.btn_sign_in).performClick();
                    typed = true;
                }
            }
        }
        opened.get(opened.size() - 1).pause().stop();
        close(opened);
        return null;
    }

    /**
     * Closes the screens the start went through (they finished themselves), all but the last: it stays in the app's
     * stack, where the next screen would stand on a device (with none the app ends its process).
     */
    private static void close(List<ActivityController<? extends Activity>> opened) {
        for (ActivityController<? extends Activity> screen : opened.subList(0, opened.size() - 1)) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Signs in as demo@example.com where this test's app hasn't signed in yet: on the backend stand-in that is up,
     * else on one started for the sign-in alone (then the app meets no backend, as before it signed in).
     */
    public static void signedIn() {
        if (signedInApp == App.instance) {
            return;
        }
        String url = System.getProperty("roxs.base.url");
        boolean up = false;
        if (url != null) {
            try (java.net.Socket socket = new java.net.Socket()) {
                socket.connect(new java.net.InetSocketAddress("127.0.0.1", java.net.URI.create(url).getPort()), 500);
                up = true;
            } catch (java.io.IOException down) {
                // none serves: one is started for the sign-in
            }
        }
        if (!up) {
            BackendServer backend;
            try {
                backend = startBackend();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            try {
                signIn();
            } finally {
                backend.stop();
            }
            return;
        }
        signIn();
    }

    /** The first fragment of the type in the manager, or nested in one of its fragments; null when none is. */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Lets the main looper run until done holds (at most PATIENCE_MS). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + PATIENCE_MS; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
