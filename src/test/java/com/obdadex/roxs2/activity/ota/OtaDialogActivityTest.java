/*
 * Runs NewOtaDialogActivity against a simulated hub for two inputs: a .bin with a sibling .ini,
 * and a .zip. Each test writes its files under the app's files dir, posts a sticky NewOta carrying
 * the hub's mac and a ProductRoxsItem, and only then builds the screen, so the screen finds the
 * event at setup. ConnectedPods.run then advances the simulated transfer, and the pods' state, the
 * saved OTAResult and the screen text are checked. Both tests register for the EventBus events
 * themselves; stopListening unregisters and clears the sticky events.
 */
package com.obdadex.roxs2.activity.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.event.NewOta;
import com.obdadex.roxs2.model.event.OtaError;
import com.obdadex.roxs2.model.event.OtaFinish;

import android.widget.TextView;

import com.obdadex.roxs2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;

/**
 * The vendor firmware update (.bin then .ini) and the zip start, against the simulated pods; the update from the
 * device list, its checksum-failure path and the saved results are in MoreSettingsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaDialogActivityTest {
    /**
     * OtaFinish and OtaError land here in arrival order, so a test can check both how many ends
     * came and of which kind.
     */
    private final List<Object> ends = new ArrayList<>();
    private ActivityController<?> screen;

    @Subscribe
    public void onFinish(OtaFinish event) {
        ends.add(event);
    }

    @Subscribe
    public void onError(OtaError event) {
        ends.add(event);
    }

    @After
    public void stopListening() {
        // Assumes each test has built the screen; without one this call would fail.
        screen.destroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static File write(String name, String text) throws Exception {
        // The ota folder is created on demand; writes replace any earlier file of the same name.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ota");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** The pod as the device list read it, which the list hands to the update screen with the file. */
    private static ProductRoxsItem item(Hub hub) {
        // The firmware fields are set as the device list would report them, with the offered
        // file's version above the pod's current one.
        ProductRoxsItem item = new ProductRoxsItem();
        item.mac = hub.mac;
        item.HWVer = "H1.0";
        item.FWVer = 1002003;
        item.otaFileVer = 1002004;
        item.battery = 90;
        return item;
    }

    @Test
    public void firmwareThenSettingsReachThePodAndTheResultIsSaved() throws Exception {
        Hub hub = ConnectedPods.connect(1, 0)[0];
        File bin = write("fw_1.2.4.bin", "firmware image for the pod, version 1.2.4");
        File ini = write("fw_1.2.4.ini", "[config]\nversion=1.2.4\n");
        EventBus.getDefault().register(this);

        EventBus.getDefault().postSticky(new NewOta(hub.mac, item(hub), 0, 1, bin));
        screen = Robolectric.buildActivity(NewOtaDialogActivity.class).setup();
        // 5000 ms of simulated time lets both the .bin and the .ini reach the pod.
        ConnectedPods.run(5000);

        assertEquals(1, ends.size());
        assertTrue(ends.get(0) instanceof OtaFinish);
        // One stored file for the .bin and one for the .ini.
        assertEquals(2, hub.files.size());
        // The stored file is told apart by length: the .ini text is 23 bytes, the .bin text 41.
        assertArrayEquals(Files.readAllBytes(ini.toPath()), hub.files.values().stream()
                .filter(b -> b.length == ini.length()).findFirst().get());
        OTAResult result = LitePal.findFirst(OTAResult.class);
        // A result of 1 goes with the finished update; the new version is read as in the file
        // name.
        assertEquals(1, result.result);
        assertEquals("1.2.4", result.fw_ver_new);
    }

    @Test
    public void aZipFirstSendsThePodIntoItsDfuMode() throws Exception {
        Hub hub = ConnectedPods.connect(1, 0)[0];
        File zip = write("fw_1.2.4.zip", "nordic dfu package");
        EventBus.getDefault().register(this);

        EventBus.getDefault().postSticky(new NewOta(hub.mac, item(hub), 0, 1, zip));
        screen = Robolectric.buildActivity(NewOtaDialogActivity.class).setup();
        // 500 ms suffices, since only the first command and the switch to DFU mode are checked.
        ConnectedPods.run(500);

        assertEquals("ffff000c|c001", hub.received.get(0));
        // the hub drops its link and its DFU-mode twin (last two octets XOR AA) advertises
        assertFalse(PodAir.get().isConnected(hub.mac));
        assertTrue(PodAir.get().hub("C0:FF:EE:00:AB:AA").dfu);
        // The screen shows the connection message while it waits for the DFU-mode pod.
        assertEquals(screen.get().getString(R.string.ota_connection),
                ((TextView) screen.get().findViewById(R.id.tv_text)).getText().toString());
    }
}
