package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.api.ApiUrls;
import app.stats.PageTimeLogger;
import app.util3.AppPaths;
import app.util3.RoxsUtils;

import backend.BackendServer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.db.AthletesResultsStats;
import com.obdadex.roxs2.model.event.AthletesResultsUpload;
import com.obdadex.roxs2.utils.cache.ACache;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.litepal.LitePal;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's uploaders: files left from an earlier run reach the backend stand-in and are then deleted. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUploadsTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // ApiUrls reads the setting once per run: a later class reuses the port an earlier one set.
        String set = System.getProperty("roxs.base.url");
        backend = BackendServer.start(set == null ? 0 : URI.create(set).getPort());
        System.setProperty("roxs.base.url", backend.baseUrl());
        JsonObject account = new JsonObject();
        account.addProperty("nickname", "demo");
        account.addProperty("email", "demo@example.com");
        account.addProperty("password", "secret1");
        account.addProperty("code", backend.store.newCaptcha("test", 4));
        backend.store.verifyCaptcha("test", account.get("code").getAsString());
        backend.store.register("test", account);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the splash screen and a login leave before MainActivity opens. */
    private static void signedIn() throws Exception {
        App.initState = 0; // what the splash screen sets up
        PageTimeLogger.logFile = new File(PageTimeLogger.logDir, "path---" + System.currentTimeMillis() + "---unknown");
        // what Firebase's init provider does on a device (no google-services values here)
        if (FirebaseApp.getApps(App.instance).isEmpty()) {
            FirebaseApp.initializeApp(App.instance, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("roxs-local").setApiKey("local").build());
        }
        // what a login leaves: the token cookie, the uid and the stored account
        OkGo.<String>post(ApiUrls.loginUrl).params("email", "demo@example.com").params("password", "secret1").execute().close();
        ACache.getInstance().put("uid", "7");
        RoxsUtils.saveEncodedKeys("demo@example.com", "secret1");
    }

    @Test
    public void leftoverLogsAndPagePathsAreUploadedThenDeleted() throws Exception {
        signedIn();
        File dir = new File(AppPaths.getLogDir());
        dir.mkdirs();
        File bleLog = new File(dir, "ble---1000---demo@example.com");
        Files.write(bleLog.toPath(), "0|1000|AA:00:00:00:00:01|fff1|0102".getBytes(StandardCharsets.UTF_8));
        File pagePath = new File(dir, "path---1000---demo@example.com");
        Files.write(pagePath.toPath(), "{\"page_name\":\"Home\"},".getBytes(StandardCharsets.UTF_8));

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !bleLog.exists() && !pagePath.exists());

        List<JsonObject> paths = backend.store.records("page-path");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).toString(), paths.get(0).toString().contains("Home"));
        assertFalse(pagePath.exists());
        List<JsonObject> logs = backend.store.records("logs");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).toString(), logs.get(0).toString().contains("/files/"));
        assertFalse(bleLog.exists());
        assertFalse(new File(bleLog.getPath() + ".zip").exists());
    }

    @Test
    public void statsRowsWithAnAthleteAreUploadedOnceThenMarkedExpired() throws Exception {
        signedIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        AthletesResultsStats kept = new AthletesResultsStats(1, 1000, 1, 5, 30_000);
        kept.save();
        AthletesResultsStats unassigned = new AthletesResultsStats(1, 1000, 1, -1, 30_000);
        unassigned.save();

        EventBus.getDefault().post(new AthletesResultsUpload()); // a settlement screen's post
        await(() -> LitePal.find(AthletesResultsStats.class, kept.getBaseObjId()).isExpire());
        EventBus.getDefault().post(new AthletesResultsUpload());
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> sent = backend.store.records("results-stats");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).toString(), sent.get(0).toString().contains("\"athlete_id\":5"));
        assertFalse(sent.get(0).toString().contains("\"athlete_id\":-1"));
        assertTrue(LitePal.find(AthletesResultsStats.class, kept.getBaseObjId()).isExpire());
        assertFalse(LitePal.find(AthletesResultsStats.class, unassigned.getBaseObjId()).isExpire());
    }
}
