package com.obdadex.roxs2.activity.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.prefs.PrefsHolder;

import com.obdadex.roxs2.model.db.OTAResult;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.event.NewOta;
import com.obdadex.roxs2.model.event.OtaError;
import com.obdadex.roxs2.model.event.OtaFinish;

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

/** The vendor firmware update (.bin then .ini) and its checksum-failure path, against the simulated pods. */
@RunWith(RobolectricTestRunner.class)
public class OtaDialogActivityTest {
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
        screen.destroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static File write(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ota");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static ProductRoxsItem item(Hub hub) {
        ProductRoxsItem item = new ProductRoxsItem();
        item.mac = hub.mac;
        item.HWVer = "H1.0";
        item.FWVer = 1002003;
        item.otaFileVer = 1002004;
        item.battery = 90;
        item.save();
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
        ConnectedPods.run(5000);

        assertEquals(1, ends.size());
        assertTrue(ends.get(0) instanceof OtaFinish);
        assertEquals(2, hub.files.size());
        assertArrayEquals(Files.readAllBytes(ini.toPath()), hub.files.values().stream()
                .filter(b -> b.length == ini.length()).findFirst().get());
        OTAResult result = LitePal.findFirst(OTAResult.class);
        assertEquals(1, result.result);
        assertEquals("1.2.4", result.fw_ver_new);
    }

    @Test
    public void aFailedChecksumIsSavedAsAFailureAndEndsThatPodsUpdate() throws Exception {
        Hub[] hubs = ConnectedPods.connect(2, 0);
        File bin = write("fw_1.1.3.bin", "older firmware image for the 11_13 pods");
        PrefsHolder.get("").prefs.edit().putBoolean("force_ota_failure", true).commit();
        EventBus.getDefault().register(this);

        EventBus.getDefault().postSticky(new NewOta(hubs[0].mac, item(hubs[0]), 0, 2, bin));
        screen = Robolectric.buildActivity(OldOtaDialogActivity.class).setup();
        ConnectedPods.run(3000);
        item(hubs[1]);
        EventBus.getDefault().postSticky(new NewOta(hubs[1].mac, null, 1, 2, bin));
        ConnectedPods.run(3000);

        assertEquals(2, ends.size());
        assertTrue(ends.get(0) instanceof OtaFinish);
        assertTrue(ends.get(1) instanceof OtaError);
        assertEquals(1, hubs[0].files.size());
        assertEquals(0, hubs[1].files.size());
        List<OTAResult> results = LitePal.findAll(OTAResult.class);
        assertEquals(2, results.size());
        assertEquals("H1.0", results.get(1).hw_ver);
        assertEquals(0, results.get(1).result);
    }
}
