/*
 * Drives the Setup tab of a real MainActivity against a simulated hub from ConnectedPods, moving
 * simulated time forward with ConnectedPods.run after each click. Each test checks the wire
 * messages in hub.received, along with prefs, drawables, dialogs and enabled state. The @Before
 * step lets start-up traffic settle and then clears hub.received, so indices such as get(0) point
 * at messages caused by the test's own clicks.
 */
package com.obdadex.roxs2.fragment.tab.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.prefs.PrefsHolder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.view.dialog.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;

/** The Setup tab's own actions (volume, turn off all) on a connected hub with three pods. */
@RunWith(RobolectricTestRunner.class)
public class SetupFragmentTest {
    private Hub hub;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openSetupTab() {
        hub = ConnectedPods.connect(1, 3)[0];
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        // Start-up sends its own messages to the hub; they must be finished before the list is
        // cleared, or they would mix into the tests' assertions.
        ConnectedPods.run(1000);
        hub.received.clear();
    }

    @After
    public void close() {
        screen.destroy();
    }

    /** The prompt dialog with this message, shown by any fragment of the screen. */
    static Fragment shown(FragmentManager manager, String message) {
        // Searches depth-first, checking each fragment and then its child fragment manager, so a
        // dialog nested inside a tab fragment is also found; returns null when no PromptDialog
        // carries this "message" argument.
        for (Fragment f : manager.getFragments()) {
            if (f instanceof PromptDialog && message.equals(f.getArguments().getString("message"))) {
                return f;
            }
            Fragment inner = shown(f.getChildFragmentManager(), message);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static int iconOf(TextView view) {
        // Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
        // bottom); the shadow reports which resource it was created from.
        return shadowOf(view.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void volumeTogglesBetweenMuteAndTheDefaultOnEveryHub() throws Exception {
        TextView volume = main.findViewById(R.id.tv_volume);

        volume.performClick();
        ConnectedPods.run(300);
        // The first click mutes: the stored volume becomes 0, and the -1 default would show up if
        // the key had never been written.
        assertEquals(0, PrefsHolder.get("").prefs.getInt("volume", -1));
        assertEquals(R.drawable.icon_volume_off, iconOf(volume));
        // channel 255, type FF, volume 00, mode 00 ... to every pod of the hub (FF), sound kind 08
        assertTrue(hub.received.toString(), hub.received.get(hub.received.size() - 1).matches("ffff0009\\|ffff0000.*ff08"));

        Thread.sleep(1000); // a second click within a second (wall clock) counts as the same click
        volume.performClick();
        ConnectedPods.run(300);
        assertEquals(R.drawable.icon_volume_on, iconOf(volume));
        // The second click goes back to the default: the byte that read 00 when muted now reads
        // 12, and the message is still sent to every pod with sound kind 08.
        assertTrue(hub.received.get(hub.received.size() - 1).matches("ffff0009\\|ffff1200.*ff08"));
    }

    @Test
    public void turnOffAllAsksFirstThenPutsTheHubsToStandby() {
        TextView turnAll = main.findViewById(R.id.tv_turn_all);
        // The hub is connected after setup, so the button starts out enabled.
        assertTrue(turnAll.isEnabled());

        turnAll.performClick();
        ConnectedPods.run(300);
        // The dialog is found by its message text; if it was never shown this gives null, and the
        // click below fails.
        PromptDialog dialog = (PromptDialog) shown(main.getSupportFragmentManager(), main.getString(R.string.screen_off_all_tips));
        // while asking, every hub blinks red (LED kind 06, mode 02, FF0000)
        assertTrue(hub.received.toString(), hub.received.get(0).matches("ffff0009\\|02ff0000.*ff06"));

        dialog.getView().findViewById(R.id.btn_positive).performClick();
        ConnectedPods.run(1000);
        // Confirming sends a message of kind 0c to every pod, unlike the LED kind 06 used while
        // asking; afterwards the hub is no longer connected and the button is disabled.
        assertTrue(hub.received.toString(), hub.received.stream().anyMatch(w -> w.matches("ffff0009\\|02.*ff0c")));
        assertFalse(PodAir.get().isConnected(hub.mac));
        assertFalse(turnAll.isEnabled());
    }
}
