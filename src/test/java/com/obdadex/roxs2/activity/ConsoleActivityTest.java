package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ble.RoxsCommander;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.debug.ROXConnectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pods.Hub;
import pods.PodAir;
import pods.SubPod;

/** The developer console, with one connected hub of the pods stand-in: its LED and sound buttons write what the app builds. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleActivityTest {
    private static final String HUB = "C0:00:00:00:00:01";

    @Test
    public void ledAndSoundButtonsReachTheHubAndItsPods() {
        SignedInApp.signedIn();
        PodAir.reset();
        Hub hub = PodAir.get().addHub(new Hub(HUB));
        SubPod pod = hub.addSub("C0:00:00:00:00:11");
        RoxsCommander.instance = null; // the commander of this App
        RoxsCommander.getInstance().bleWriter.connect(HUB, null, (code, data) -> { });
        HostRoxs host = new HostRoxs(HUB, "11");
        host.addSubRoxs(new SubRoxs(HUB, pod.mac, "11", pod.index));
        App.instance.hostRoxsList.add(host);
        // what the search keeps of a connected hub
        BleSearchManager.getInstance().productCodes.put(HUB, "11");
        BleSearchManager.getInstance().connectInfos.put(HUB, new ROXConnectInfo(HUB, hub.fwVersion, "11"));

        ConsoleActivity console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        console.findViewById(R.id.img_led).performClick();
        console.findViewById(R.id.img_mp3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // mass mode: one green LED packet and track 79 (0x4f) to the hub and all its units (index ff)
        String led = hub.lastByKind.get("06");
        assertNotNull(led);
        assertTrue(led, led.contains("00ff00") && led.endsWith("ff06"));
        String sound = hub.lastByKind.get("08");
        assertTrue(sound, sound.startsWith("4f") && sound.endsWith("ff08"));

        pod.lastByKind.clear();
        hub.lastByKind.clear();
        console.findViewById(R.id.img_subroxs_count).performClick();
        console.findViewById(R.id.img_mp3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // per device: the same track to the pod by its own index
        String podSound = pod.lastByKind.get("08");
        assertTrue(podSound, podSound.startsWith("4f") && podSound.endsWith(String.format("%02x08", pod.index)));
    }
}
