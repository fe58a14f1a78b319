/*
 * Drives BleSearchManager against simulated pods placed on PodAir, then checks
 * App.instance.hostRoxsList, the manager's productCodes and excludedMacs, and the state the search
 * left on the simulated hubs. Each test places hubs, starts a scan and advances the main looper so
 * the scan, connect and set-up steps run on Robolectric's clock. The @Before step signs in, resets
 * the connected pods and grants the Bluetooth permissions, so every test starts with no pods and a
 * bound account.
 */
package com.obdadex.roxs2.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ble.HostRoxsHelper;

import com.obdadex.roxs2.activity.SignedInApp;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pods.ConnectedPods;
import pods.Hub;
import pods.PodAir;
import pods.SubPod;

/** The search finds, connects and sets up the simulated pods (stubs/pods) through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class BleSearchManagerTest {

    @Before
    public void freshPodsAndManagers() {
        SignedInApp.signedIn(); // the account the search binds the pods to
        ConnectedPods.freshStart();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE");
    }

    /**
     * Advances the main looper in 100 ms steps; any remainder under 100 is dropped, so run(2050)
     * advances 2000 ms and run(50) advances nothing.
     */
    private static void run(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void oneHubAndThreeSubsAreFoundConnectedAndTheSubsAuthorised() {
        // The hub's address ends in 00, and each sub keeps its first five bytes with a last byte
        // from %02X, so i = 1 gives "C0:FF:EE:00:01:01".
        Hub hub = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
        for (int i = 1; i <= 3; i++) {
            hub.addSub(String.format("C0:FF:EE:00:01:%02X", i));
        }
        BleSearchManager manager = BleSearchManager.getInstance();
        // The SYNC type is set here, while the bonded test keeps the manager's type as it is and
        // gets only pods of the account.
        manager.changeSearchType(BleSearchManager.SearchType.SYNC);
        manager.startScan();
        // Two seconds of looper time, as 20 steps of 100 ms, for the scan, connections and set-up
        // to finish.
        run(2000);

        assertEquals(1, App.instance.hostRoxsList.size());
        HostRoxs host = App.instance.hostRoxsList.get(0);
        assertEquals("C0:FF:EE:00:01:00", host.mac);
        // the host's own entry and its three subs, with versions and battery from the 0F frames
        assertEquals(4, host.getAllSubRoxs().size());
        // Index 3 is the last of the four entries, whose battery comes from the pod's 0F frame.
        assertEquals(80, host.getAllSubRoxs().get(3).battery);
        // The search writes the signed-in account's uid onto the hub, in the hex form
        // HostRoxsHelper gives.
        assertEquals(HostRoxsHelper.getUidHex(), hub.accountUid);
        assertTrue(hub.hostMode);
        for (SubPod sub : hub.subs) {
            assertTrue(sub.mac, sub.authorised);
        }
    }

    @Test
    public void bondedSearchTakesOnlyPodsOfTheAccountAndNamedAsPods() {
        // Of three hubs, only this one has both the account's uid and a pod's product code; the
        // others differ by account and by name.
        Hub mine = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
        mine.accountUid = HostRoxsHelper.getUidHex();
        mine.productCode = 0x0F;
        Hub foreign = PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        foreign.accountUid = "00000001";
        Hub other = PodAir.get().addHub(new Hub("C0:FF:EE:00:03:00"));
        other.accountUid = HostRoxsHelper.getUidHex();
        other.name = "Speaker";
        BleSearchManager manager = BleSearchManager.getInstance();
        manager.startScan();
        run(2000);

        assertEquals(1, App.instance.hostRoxsList.size());
        assertEquals("C0:FF:EE:00:01:00", App.instance.hostRoxsList.get(0).mac);
        // The product code is kept as a decimal string: 0x0F becomes "15".
        assertEquals("15", manager.productCodes.get("C0:FF:EE:00:01:00"));
        assertTrue(manager.excludedMacs.contains("C0:FF:EE:00:02:00"));
        // The foreign hub is excluded and never connected, and the hub named "Speaker" is never
        // connected either.
        assertFalse(PodAir.get().isConnected("C0:FF:EE:00:02:00"));
        assertFalse(PodAir.get().isConnected("C0:FF:EE:00:03:00"));
    }

    @Test
    public void aReaderHubsOwnPodKeepsItsSettingsWhenAnotherHubJoins() {
        Hub reader = PodAir.get().addHub(new Hub("C0:FF:EE:00:01:00"));
        reader.productCode = 0x17; // an RFID reader
        reader.addSub("C0:FF:EE:00:01:01"); // a cube
        BleSearchManager manager = BleSearchManager.getInstance();
        manager.changeSearchType(BleSearchManager.SearchType.SYNC);
        manager.startScan();
        run(2000);
        // Clears the first search's writes, so the check below sees only what was written after
        // the second hub joined.
        reader.received.clear();

        // The second hub is only placed on the air; the running search picks it up within the next
        // two seconds, with no new startScan call.
        PodAir.get().addHub(new Hub("C0:FF:EE:00:02:00"));
        run(2000);
        assertEquals(2, App.instance.hostRoxsList.size());
        // the hosts are set up again: the keep-on time (C5) goes to the reader's own pod (index 0)
        assertTrue(reader.received.toString(), reader.received.stream().anyMatch(w -> w.matches("ffff0009\\|c501.*000c")));
    }
}
