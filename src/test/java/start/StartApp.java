package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: runs the app under Robolectric as a device does (the Application named in the
 * manifest, then the launcher activity), against the backend stand-in started here on 127.0.0.1.
 * It follows each screen the app opens, types the account into the login screen when it gets
 * there, and at the end prints the screen reached with its visible text and saves a PNG of it.
 * Not a test (surefire's default names skip it); run it with
 * {@code mvn -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false test [-Dstart.*=...]}.
 * <p>
 * Settings (system properties): start.account / start.password: an account the backend holds
 * (default demo@example.com / secret1; start.account= empty holds none); start.login /
 * start.loginPassword: what is typed at login (default the account); start.prefs: "guide_seen"
 * marks the first-run guide as seen; start.seconds: how long the main looper runs (default 15);
 * start.png: the screenshot (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty("roxs.base.url", backend.baseUrl());
        String account = System.getProperty("start.account", "demo@example.com");
        String password = System.getProperty("start.password", "secret1");
        if (!account.isEmpty()) {
            holdAccount(backend, account, password);
        }
        Context context = RuntimeEnvironment.getApplication();
        startProviders(context);
        if ("guide_seen".equals(System.getProperty("start.prefs"))) {
            context.getSharedPreferences("spUtils", Context.MODE_PRIVATE)
                    .edit().putBoolean("guide_page_skip", true).commit();
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        String login = System.getProperty("start.login", account);
        String loginPassword = System.getProperty("start.loginPassword", password);
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 15);

        Activity screen = open(launch);
        boolean typed = false;
        Activity signInScreen = null;
        while (System.currentTimeMillis() < until) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                System.out.println("start: the app asked the system for " + next.getAction() + " (not a screen of the app)");
            } else if (next != null) {
                screen = open(next);
                continue;
            }
            if (stepGuide(screen)) {
                continue;
            }
            if (!typed && !login.isEmpty() && type(screen, "et_email", login)) {
                type(screen, "et_pwd", loginPassword);
                click(screen, "btn_sign_in");
                typed = true;
                signInScreen = screen;
                System.out.println("start: typed " + login + " into the login screen and pressed sign in");
            } else if (signInScreen == screen) {
                // What sign-in put up on the login screen (a refused login's message stays up for 3 s).
                StringBuilder shown = new StringBuilder();
                visibleText(screen.getWindow().getDecorView(), shown);
                if (!shown.toString().endsWith("\n  " + loginPassword)) {
                    System.out.println("start: the login screen shows after sign in:" + shown);
                    signInScreen = null;
                }
            }
        }
        System.out.println("start: screen reached: " + screen.getClass().getName());
        StringBuilder text = new StringBuilder();
        visibleText(screen.getWindow().getDecorView(), text);
        System.out.println("start: visible text:" + text);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        savePng(screen.getWindow().getDecorView(), png);
        System.out.println("start: screenshot " + png.getAbsolutePath());
        backend.stop();
    }

    /**
     * Starts the content providers the manifest declares, as a device does at process start (Robolectric
     * leaves them out): utilcode's hands it the Application, Firebase's initialises the default FirebaseApp.
     */
    public static void startProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** Registers the account in the backend stand-in as the sign-up screens would (captcha first). */
    private static void holdAccount(BackendServer backend, String email, String password) {
        String code = backend.store.newCaptcha("start", 4);
        backend.store.verifyCaptcha("start", code);
        JsonObject body = new JsonObject();
        body.addProperty("nickname", email.substring(0, Math.max(1, email.indexOf('@'))));
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("country", "US");
        body.addProperty("birth", "1990");
        body.addProperty("role", "athlete");
        body.add("interest", new JsonArray());
        body.add("goals", new JsonArray());
        body.addProperty("code", code);
        backend.store.register("start", body);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("start: screen " + type.getName());
        return controller.get();
    }

    /**
     * On the first-run guide, does what a user does: swipes to the next page, and on the last one taps
     * the button that page shows. False on other screens.
     */
    private static boolean stepGuide(Activity screen) {
        View found = find(screen, "view_pager");
        if (!(found instanceof ViewPager) || ((ViewPager) found).getAdapter() == null || screen.isFinishing()) {
            return false;
        }
        ViewPager pager = (ViewPager) found;
        int page = pager.getCurrentItem();
        if (page + 1 < pager.getAdapter().getCount()) {
            pager.setCurrentItem(page + 1);
            System.out.println("start: swiped the guide to page " + (page + 2) + " of " + pager.getAdapter().getCount());
            return true;
        }
        View shown = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
        int id = screen.getResources().getIdentifier("tv_create_account", "id", screen.getPackageName());
        if (shown != null && shown.findViewById(id) instanceof TextView) {
            TextView button = shown.findViewById(id);
            System.out.println("start: tapped \"" + button.getText() + "\" on the last guide page");
            button.performClick();
            return true;
        }
        return false;
    }

    private static View find(Activity screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        return id == 0 ? null : screen.getWindow().getDecorView().findViewById(id);
    }

    private static boolean type(Activity screen, String idName, String value) {
        View view = find(screen, idName);
        if (view instanceof TextView && view.isShown()) {
            ((TextView) view).setText(value);
            return true;
        }
        return false;
    }

    private static void click(Activity screen, String idName) {
        View view = find(screen, idName);
        if (view != null) {
            view.performClick();
        }
    }

    private static void visibleText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleText(group.getChildAt(i), out);
            }
        }
    }

    private static void savePng(View root, File file) throws Exception {
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
