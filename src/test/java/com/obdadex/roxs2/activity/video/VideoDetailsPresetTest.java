package com.obdadex.roxs2.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.bitmap.BitmapUtils;
import app.ble.HostRoxsHelper;
import app.ble.SubRoxsManager;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.obdadex.roxs2.R;
import com.inuker.bluetooth.library.BleConnectOptions;
import com.obdadex.roxs2.TestAccount;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlPlaceRoxsActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.GameBodyControlSettlementActivity;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.video.VideoItem;
import com.obdadex.roxs2.utils.cache.ACache;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import pods.Hub;
import pods.PodAir;

/** A drill video's details page saves the drill's parameters as a preset of the user's, or plays the drill with them. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsPresetTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = TestAccount.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void theDetailsPageSavesTheDrillAsAPreset() throws Exception {
        TestAccount.signIn(backend);
        VideoItem video = new Gson().fromJson("{\"game_id\":49,\"video_uid\":\"v-49\",\"title\":\"Lights\",\"aim\":\"React\","
                + "\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":\\\"25\\\"}\"}", VideoItem.class);
        Activity launcher = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoDetailsActivity.start(launcher, video);
        FragmentActivity details = (FragmentActivity) Robolectric.buildActivity(VideoDetailsActivity.class,
                Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.ll_save_preset).performClick();
        idle(200);
        DialogFragment dialog = null;
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        ((EditText) dialog.requireView().findViewById(R.id.et_title)).setText("My lights");
        dialog.requireView().findViewById(R.id.btn_positive).performClick();
        idle(1500);

        List<JsonObject> presets = backend.store.presets(backend.store.userByToken(ACache.get().getString("token")));
        assertEquals(1, presets.size());
        JsonObject preset = presets.get(0);
        assertEquals("My lights", preset.get("preset_title").getAsString());
        assertEquals(49, preset.get("game_id").getAsInt());
        assertEquals("v-49", preset.get("video_uid").getAsString());
        assertEquals(25, preset.getAsJsonObject("details").get("goal_value").getAsInt());
    }

    private static Activity opened(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aBodyControlDrillWhosePresetNamesNoColourPlaysInGreen() throws Exception {
        TestAccount.signIn(backend);
        // a hub and two pods, connected: the hub's own pod is the balance board, the two others are tapped
        PodAir.reset();
        Hub hub = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
        HostRoxs host = new HostRoxs(hub.mac, "11");
        for (int i = 1; i <= 2; i++) {
            host.addSubRoxs(new SubRoxs(hub.mac, hub.addSub(String.format("C0:FF:EE:00:01:%02X", i)).mac, "11", i));
        }
        SubRoxsManager.getInstance().listenToMacs(Collections.singleton(hub.mac));
        HostRoxsHelper.getManager().connect(hub.mac, new BleConnectOptions(), (code, data) -> { });
        App.instance.hostRoxsList.clear();
        App.instance.hostRoxsList.add(host);
        idle(200);
        VideoItem video = new Gson().fromJson("{\"game_id\":35,\"video_uid\":\"v-35\",\"title\":\"Steady\",\"rocks_num\":3,"
                + "\"balance_rocks_num\":1,\"preset\":\"{\\\"goal_type\\\":\\\"taps\\\",\\\"goal_value\\\":\\\"2\\\","
                + "\\\"start\\\":\\\"Countdown_3\\\",\\\"balance_level\\\":\\\"Mid\\\",\\\"sensitivity\\\":\\\"Mid\\\","
                + "\\\"timeout\\\":\\\"5\\\",\\\"delay\\\":\\\"0.5\\\"}\"}", VideoItem.class);
        Activity launcher = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoDetailsActivity.start(launcher, video);
        Activity details = opened(launcher);
        BitmapUtils.lastClickTime = 0L;
        details.findViewById(R.id.btn_use_all_rox).performClick();
        Activity place = opened(details);
        assertTrue(place instanceof BodyControlPlaceRoxsActivity);
        BitmapUtils.lastClickTime = 0L;
        place.findViewById(R.id.btn_start_round).performClick();
        Activity game = opened(place);
        assertTrue(game instanceof GameBodyControlActivity);
        BodyControlGameGroup group = (BodyControlGameGroup) App.instance.game.getGameGroups().get(0);
        assertEquals("the drill's balance and tap pods", 1, group.balanceRoxsList.size());

        // the round list counts 3 down, then lights a tap pod as a target (the idle and off lights are mode 00) in green
        idle(3500);
        int taps = 0;
        for (int i = 0; i < 40 && Shadows.shadowOf(game).peekNextStartedActivity() == null; i++) {
            for (int pod = 1; pod <= 2; pod++) {
                String lit = hub.sub(pod).lastByKind.remove("80");
                if (lit != null && !lit.startsWith("00")) {
                    assertTrue(lit, lit.startsWith("00ff00", 2));
                    idle(300);
                    hub.sub(pod).tap();
                    taps++;
                }
            }
            idle(200);
        }
        assertEquals(2, taps);
        assertTrue(opened(game) instanceof GameBodyControlSettlementActivity);
        assertEquals(2, group.getLastRound().taps);
    }
}
