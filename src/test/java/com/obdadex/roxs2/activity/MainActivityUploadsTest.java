/*
 * Each test signs in, opens MainActivity and sets up data: files in the log directory, LitePal
 * AthletesResultsStats rows, or a UsersUsed post. It then waits through SignedInApp.await for the
 * side effect that marks completion, such as a deleted file, an expired row or a set athlete id,
 * before reading what the BackendServer stored under a record kind. The network test stops the
 * shared server and starts a new one. The activity is kept in a field so it can be unregistered
 * after each test.
 */
package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.api.ApiUrls;
import app.layout2.SequenceViewHelper;
import app.prefs.PrefsHolder;
import app.stats.UsersUsedUploadCallback;
import app.util3.AppPaths;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.lzy.okgo.request.PostRequest;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.model.datacollection.DataCollection;
import com.obdadex.roxs2.model.datacollection.UsersUsed;
import com.obdadex.roxs2.model.db.AthletesResultsStats;
import com.obdadex.roxs2.model.event.AthletesResultsUpload;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.litepal.LitePal;

/**
 * MainActivity's uploaders: files left from an earlier run reach the backend stand-in and are then deleted; with the
 * network off a record is kept on the device and Main's network listener uploads it when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUploadsTest {
    /**
     * Static and reassignable: the network test replaces it with a restarted server, so
     * stopBackend stops whichever one is running last.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = SignedInApp.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Stays null when a test fails before building the activity, which the check in unregisterMain
     * allows for.
     */
    private MainActivity main;

    /** What Main's onDestroy does (the network listener's receiver is a singleton that outlives each test's app). */
    @After
    public void unregisterMain() {
        if (main != null) {
            main.unRegister();
        }
    }

    @Test
    public void leftoverLogsAndPagePathsAreUploadedThenDeleted() throws Exception {
        SignedInApp.signIn();
        File dir = new File(AppPaths.getLogDir());
        dir.mkdirs();
        // Names follow "kind---timestamp---email"; the BLE log holds one pipe-separated line.
        File bleLog = new File(dir, "ble---1000---demo@example.com");
        Files.write(bleLog.toPath(), "0|1000|AA:00:00:00:00:01|fff1|0102".getBytes(StandardCharsets.UTF_8));
        File pagePath = new File(dir, "path---1000---demo@example.com");
        Files.write(pagePath.toPath(), "{\"page_name\":\"Home\"},".getBytes(StandardCharsets.UTF_8));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both deletions mark the uploads as done; await gives up after PATIENCE_MS, and then the
        // assertions below fail.
        SignedInApp.await(() -> !bleLog.exists() && !pagePath.exists());

        List<JsonObject> paths = backend.store.records("page-path");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).toString(), paths.get(0).toString().contains("Home"));
        assertFalse(pagePath.exists());
        List<JsonObject> logs = backend.store.records("logs");
        assertEquals(1, logs.size());
        // The logs record refers to the uploaded file by a "/files/" path.
        assertTrue(logs.get(0).toString(), logs.get(0).toString().contains("/files/"));
        assertFalse(bleLog.exists());
        // No ".zip" copy is left beside the log either.
        assertFalse(new File(bleLog.getPath() + ".zip").exists());
    }

    @Test
    public void statsRowsWithAnAthleteAreUploadedOnceThenMarkedExpired() throws Exception {
        SignedInApp.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fourth argument is the athlete id the assertions check: 5 here, -1 for the
        // unassigned row.
        AthletesResultsStats kept = new AthletesResultsStats(1, 1000, 1, 5, 30_000);
        kept.save();
        AthletesResultsStats unassigned = new AthletesResultsStats(1, 1000, 1, -1, 30_000);
        unassigned.save();

        EventBus.getDefault().post(new AthletesResultsUpload()); // a settlement screen's post
        // The kept row turning expired marks the first upload as finished.
        SignedInApp.await(() -> LitePal.find(AthletesResultsStats.class, kept.getBaseObjId()).isExpire());
        // A second post must send nothing new: the kept row is expired and the other still has no
        // athlete, so the count below stays at 1.
        EventBus.getDefault().post(new AthletesResultsUpload());
        shadowOf(Looper.getMainLooper()).idle();

        List<JsonObject> sent = backend.store.records("results-stats");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).toString(), sent.get(0).toString().contains("\"athlete_id\":5"));
        assertFalse(sent.get(0).toString().contains("\"athlete_id\":-1"));
        assertTrue(LitePal.find(AthletesResultsStats.class, kept.getBaseObjId()).isExpire());
        // The row with athlete -1 is never sent, so it is never marked expired.
        assertFalse(LitePal.find(AthletesResultsStats.class, unassigned.getBaseObjId()).isExpire());
    }

    @Test
    public void fiveSecondsAfterMainStartsRowsWithoutAnAthleteTakeTheDefaultAthleteAndGoUpNext() throws Exception {
        SignedInApp.signIn();
        JsonObject own = new JsonObject(); // the account's default athlete, as the backend lists it
        own.addProperty("id", 42);
        own.addProperty("athlete", "demo");
        own.addProperty("status", 9);
        // Added under the account that login identifies, before Main starts, so Main's lookup
        // finds it.
        backend.store.athletes(backend.store.login("demo@example.com", "secret1")).add(own);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AthletesResultsStats unassigned = new AthletesResultsStats(1, 1000, 1, -1, 30_000);
        unassigned.save();

        // Advances the main looper's clock by five seconds, running Main's delayed step without
        // waiting in real time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        SignedInApp.await(() -> LitePal.find(AthletesResultsStats.class, unassigned.getBaseObjId()).athlete_id == 42);
        // The chosen default athlete is also saved as JSON under "athlete_def" in the ""
        // preferences.
        assertTrue(PrefsHolder.getPrefs("").prefs.getString("athlete_def", "").contains("\"id\":42"));
        EventBus.getDefault().post(new AthletesResultsUpload());
        SignedInApp.await(() -> LitePal.find(AthletesResultsStats.class, unassigned.getBaseObjId()).isExpire());

        List<JsonObject> sent = backend.store.records("results-stats");
        // Checks the last record because earlier tests in the class may have stored records on the
        // same server.
        assertTrue(sent.toString(), sent.get(sent.size() - 1).toString().contains("\"athlete_id\":42"));
    }

    @Test
    public void withTheNetworkOffAGamesUsageIsKeptAndUploadedWhenTheNetworkReturns() throws Exception {
        SignedInApp.signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = App.instance.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        backend.stop(); // the network goes off: the backend can't be reached
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION is how Main's listener
        // sees the loss; one second of looper time delivers it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        App.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        UsersUsed used = new UsersUsed(31, 1000, 61_000, "1", 0, "", 60_000); // a game ends: BaseGameActivity's usage report
        // Posts as a finished game would; with no server reachable, the callback keeps the record
        // in SequenceViewHelper.tempDir, which the next line waits for.
        new PostRequest<String>(ApiUrls.USERS_USED_URL).upJson(DataCollection.toJson(used)).execute(new UsersUsedUploadCallback(used));
        SignedInApp.await(() -> SequenceViewHelper.tempDir != null && SequenceViewHelper.tempDir.exists());
        // Captured so the check after the restart refers to this directory even if tempDir
        // changes.
        File kept = SequenceViewHelper.tempDir;

        // The new server must answer on the same port, since ApiUrls reads it once per run; the
        // field is reassigned so stopBackend stops it.
        backend = SignedInApp.startBackend(); // the network returns
        // Restoring the earlier network and broadcasting again lets the listener upload what was
        // kept.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        App.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SignedInApp.await(() -> !kept.exists());

        List<JsonObject> sent = backend.store.records("users-used");
        // One record: only the kept report reached the new server.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).toString(), sent.get(0).toString().contains("\"game_id\":31"));
        assertFalse(kept.exists());
    }
}
