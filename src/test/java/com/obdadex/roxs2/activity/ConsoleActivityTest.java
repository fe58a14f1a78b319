package com.obdadex.roxs2.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdadex.roxs2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pods.ConnectedPods;
import pods.Hub;
import pods.SubPod;

/** The developer console, with one connected hub of the pods stand-in: its LED and sound buttons write what the app builds. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleActivityTest {
    @Test
    public void ledAndSoundButtonsReachTheHubAndItsPods() {
        Hub hub = ConnectedPods.connect(1, 1)[0]; // signs in; the app's search finds and connects the hub
        SubPod pod = hub.sub(1);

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
