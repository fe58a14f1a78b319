/*
 * Checks the MP3 sync of one hub without sub pods, which should send only the file whose content
 * differs from the pod's copy. The test writes two MP3s under the app's files dir and seeds the
 * hub with a matching copy of one and a different copy of the other. It posts a sticky NewMlvOta
 * before building MlvUpdateDialogActivity, so the screen finds the event when it is set up, then
 * runs the simulated pods for 5000 ms. OtaFinish events reach this class through EventBus, which
 * it joins before each test and leaves afterwards.
 */
package com.obdadex.roxs2.activity.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import com.obdadex.roxs2.model.event.NewMlvOta;
import com.obdadex.roxs2.model.event.OtaFinish;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;
import pods.Hub;

/** The MP3 sync of one hub: only the files whose MD5 differs from the pod's are sent. */
@RunWith(RobolectricTestRunner.class)
public class MlvUpdateDialogActivityTest {
    private Hub hub;
    private ActivityController<?> screen;
    /**
     * Collects every OtaFinish; exactly one is expected per sync.
     */
    private final ArrayList<OtaFinish> finished = new ArrayList<>();

    @Before
    public void connectOneHub() {
        hub = ConnectedPods.connect(1, 0)[0];
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        screen.destroy();
        EventBus.getDefault().unregister(this);
        // Clears the sticky NewMlvOta so it is not picked up by a later test's screen.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Subscribe
    public void onFinish(OtaFinish event) {
        finished.add(event);
    }

    @Test
    public void onlyTheFileWhoseMd5DiffersIsUploaded() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mp3");
        dir.mkdirs();
        File same = new File(dir, "07_same.mp3");
        File changed = new File(dir, "08_changed.mp3");
        Files.write(same.toPath(), "same sound, kept on the pod".getBytes());
        Files.write(changed.toPath(), "a new sound the pod lacks, sixteen+ bytes".getBytes());
        // The pod keeps the first file under "07music.mp3" with the same bytes, so their MD5s
        // match and no upload is expected for it.
        hub.files.put("07music.mp3", Files.readAllBytes(same.toPath()));
        // Different bytes under the second slot's name, so its MD5 differs and the local file
        // should replace it.
        hub.files.put("08music.mp3", "an old sound".getBytes());
        ArrayList<File> files = new ArrayList<>();
        files.add(same);
        files.add(changed);

        EventBus.getDefault().postSticky(new NewMlvOta(hub.mac, 0, 1, files));
        screen = Robolectric.buildActivity(MlvUpdateDialogActivity.class).setup();
        ConnectedPods.run(5000);

        assertArrayEquals(Files.readAllBytes(changed.toPath()), hub.files.get("08music.mp3"));
        // Counts messages with this prefix, which the next assertion shows carry a file name;
        // exactly one file should be announced.
        long names = hub.received.stream().filter(w -> w.startsWith("ffff0010|00000000")).count();
        assertEquals(1, names);
        assertTrue(hub.received.stream().anyMatch(w -> w.startsWith("ffff0010|00000000" + hex("08music.mp3"))));
        assertEquals(1, finished.size());
    }

    /**
     * Each byte of the string in the platform charset becomes two lowercase hex digits; e.g. "08"
     * gives "3038".
     */
    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
