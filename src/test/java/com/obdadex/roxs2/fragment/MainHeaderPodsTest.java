/*
 * Runs the main screen end to end against a local BackendServer and simulated pods. Each test
 * registers a new account in the backend's store, signs it in, places one hub with three subs,
 * opens MainActivity and advances the looper, then checks the hub's state, the header's pod count
 * and its battery icon. The backend starts once per class, and its base URL reaches the app
 * through the roxs.base.url system property. In one test the hub is bound to the account before
 * the search; in the other it is unbound and gets bound through the Add modules flow, after which
 * the same header is expected.
 */
package com.obdadex.roxs2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import app.ble.HostRoxsHelper;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.base.App;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;
import pods.SubPod;

/** A signed-in user opens the main screen: the app finds, connects and authorises the pods (bound, or bound now through Add modules), and the header shows them. */
@RunWith(RobolectricTestRunner.class)
public class MainHeaderPodsTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started with port 0 and read back through baseUrl(), so the tests never name a fixed
        // port.
        backend = BackendServer.start(0);
        System.setProperty("roxs.base.url", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs a new account in on the login screen and places one hub with three subs, bound to it or to none. */
    private static Hub signInWithPods(String email, boolean bound) {
        // Registration needs a captcha issued and verified under the same key "t", whose code then
        // goes into the body under "code".
        String code = backend.store.newCaptcha("t", 4);
        backend.store.verifyCaptcha("t", code);
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", "secret1");
        body.addProperty("nickname", "pods");
        body.addProperty("code", code);
        backend.store.register("t", body);
        SignedInApp.signIn(email, "secret1");
        // Pods and the host list are reset after sign-in, so hubs left by an earlier test do not
        // count in the header.
        ConnectedPods.freshStart();
        App.instance.hostRoxsList.clear();
        Hub hub = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
        // Bound means the hub already carries the signed-in account's uid; otherwise its
        // accountUid stays as the Hub constructor leaves it.
        if (bound) {
            hub.accountUid = HostRoxsHelper.getUidHex();
        }
        for (int i = 1; i <= 3; i++) {
            hub.addSub(String.format("C0:FF:EE:00:01:%02X", i));
        }
        // the second sub's battery is the lowest
        hub.subs.get(1).battery = 35;
        // Location permissions are granted along with the three Bluetooth ones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        return hub;
    }

    private static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds, in 100 ms steps, for the main screen's search to find, connect and
        // authorise the pods.
        run(3000);
        return activity;
    }

    private static void run(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void assertHeaderShowsFourPodsAndTheLowestBattery(MainActivity activity, Hub hub) {
        assertTrue(hub.hostMode);
        for (SubPod sub : hub.subs) {
            assertTrue(sub.mac, sub.authorised);
        }
        // the hub's own entry and its three subs; 35 % is battery status 2 (21 to 50)
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_all_rox_count)).getText().toString());
        ImageView status = activity.findViewById(R.id.img_all_rox_status);
        // Compares the drawable resource the icon was created from, not its pixels.
        assertEquals(R.drawable.rox_battery_status_2, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void podsBoundToTheAccountAreFoundAtTheMainScreen() {
        Hub hub = signInWithPods("pods@example.com", true);
        MainActivity activity = openMain();
        assertHeaderShowsFourPodsAndTheLowestBattery(activity, hub);
    }

    @Test
    public void aNewUserBindsUnboundPodsThroughAddModules() {
        Hub hub = signInWithPods("new@example.com", false);
        MainActivity activity = openMain();
        // the main screen's bonded search leaves pods of no account alone
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_all_rox_count)).getText().toString());
        // Tapping the status icon opens the pods page, where Add modules runs the search that
        // binds unbound pods, as the accountUid check below shows.
        activity.findViewById(R.id.img_all_rox_status).performClick();
        run(500);
        activity.findViewById(R.id.tv_add_modules).performClick();
        run(3000);
        assertEquals(HostRoxsHelper.getUidHex(), hub.accountUid);
        // Play, then back, returns to the main screen, whose header must now show the pods that
        // were just bound.
        activity.findViewById(R.id.btn_play).performClick();
        run(500);
        activity.onBackPressed();
        run(500);
        assertHeaderShowsFourPodsAndTheLowestBattery(activity, hub);
    }
}
