package com.obdadex.roxs2.fragment.tab.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.dialog2.CardioCageConfirmDialog;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.model.db.CardiocageAssign;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pods.ConnectedPods;
import pods.Hub;

/** The cardio cage setup opened from the Setup tab: tapped pods take the lettered slots in order and are saved. */
@RunWith(RobolectricTestRunner.class)
public class CardiocageFragmentTest {
    private Hub hub;
    private ActivityController<MainActivity> screen;

    @Before
    public void openCardioCage() {
        hub = ConnectedPods.connect(1, 2)[0];
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        ConnectedPods.run(1000);
        hub.received.clear();
        screen.get().findViewById(R.id.card_cardiocage).performClick();
        ConnectedPods.run(1000);
    }

    @After
    public void close() {
        screen.destroy();
    }

    @Test
    public void tappedPodsTakeTheSlotsInOrderAndTheAssignmentIsSaved() {
        // every unassigned pod (the hub's own and its two subs) blinks red and waits for a tap
        assertTrue(hub.received.toString(), hub.received.stream().anyMatch(w -> w.matches("ffff0009\\|02ff0000.*0206")));
        hub.received.clear();

        hub.sub(2).tap();
        ConnectedPods.run(300);
        hub.sub(1).tap();
        ConnectedPods.run(300);
        // each tapped pod takes the next free slot and blinks in that slot's colour (A white, B red)
        assertEquals("ffff0009|02ffffff10641464ffffffff0000000000000206", hub.received.get(0));
        assertEquals("ffff0009|02ff000010641464ffffffff0000000000000106", hub.received.get(1));

        screen.get().findViewById(R.id.tv_setup_complete).performClick();
        ConnectedPods.run(300);
        ((CardioCageConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        ConnectedPods.run(300);
        List<CardiocageAssign> saved = LitePal.findAll(CardiocageAssign.class);
        assertEquals(2, saved.size());
        assertEquals("A", saved.get(0).letter);
        assertEquals(hub.sub(2).mac, saved.get(0).mac);
        assertEquals("B", saved.get(1).letter);
        assertEquals(hub.sub(1).mac, saved.get(1).mac);
    }
}
