package com.obdadex.roxs2.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.ApiUrls;
import app.stats.PageTimeLogger;
import app.util3.RoxsUtils;

import backend.BackendServer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.utils.cache.ACache;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Test helper: the backend stand-in with one account, and what the splash screen and a login leave before MainActivity opens. */
public final class SignedInApp {
    private SignedInApp() {
    }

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

    public static void signIn() {
        App.initState = 0; // what the splash screen sets up
        // what a login leaves: the token cookie, the uid and the stored account
        try {
            OkGo.<String>post(ApiUrls.loginUrl).params("email", "demo@example.com").params("password", "secret1").execute().close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        signedInBefore("7");
        RoxsUtils.saveEncodedKeys("demo@example.com", "secret1");
    }

    /** What a past login leaves when no backend is needed: the splash's log file, Firebase and the cached uid. */
    public static void signedInBefore(String uid) {
        PageTimeLogger.logFile = new File(PageTimeLogger.logDir, "path---" + System.currentTimeMillis() + "---unknown");
        // what Firebase's init provider does on a device (no google-services values here)
        if (FirebaseApp.getApps(App.instance).isEmpty()) {
            FirebaseApp.initializeApp(App.instance, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("roxs-local").setApiKey("local").build());
        }
        ACache.getInstance().put("uid", uid);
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

    /** Lets the main looper run until done holds (at most 15 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
