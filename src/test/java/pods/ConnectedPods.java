package pods;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bitmap.BitmapUtils;
import app.ble.HostRoxsHelper;
import app.ble.RoxsCommander;
import app.ble.SubRoxsManager;

import com.obdadex.roxs2.ble.BleSearchManager;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

/** Test helper: a signed-in user whose app has found and connected the given hubs (the app's own sync search). */
public final class ConnectedPods {
    private ConnectedPods() {
    }

    /** A fresh process for the pods: no BLE singletons left from other tests of this sandbox, and no pods. */
    public static void freshStart() {
        for (Object o : new Object[]{BleSearchManager.instance, SubRoxsManager.instance, RoxsCommander.instance}) {
            if (o != null && EventBus.getDefault().isRegistered(o)) {
                EventBus.getDefault().unregister(o);
            }
        }
        BleSearchManager.instance = null;
        SubRoxsManager.instance = null;
        RoxsCommander.instance = null;
        HostRoxsHelper.manager = null;
        PodAir.reset();
    }

    public static Hub[] connect(int hubs, int subsEach) {
        freshStart();
        Hub[] result = new Hub[hubs];
        for (int h = 0; h < hubs; h++) {
            result[h] = PodAir.get().addHub(new Hub(String.format("C0:FF:EE:00:%02X:00", h + 1)));
            for (int s = 1; s <= subsEach; s++) {
                result[h].addSub(String.format("C0:FF:EE:00:%02X:%02X", h + 1, s));
            }
        }
        return search(result);
    }

    /** The app's sync search finds and connects the hubs set up after freshStart(). */
    public static Hub[] search(Hub... result) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE");
        com.obdadex.roxs2.activity.SignedInApp.signedIn(); // the account the search binds the pods to
        BitmapUtils.lastClickTime = 0L; // a fresh start: no click of an earlier test counts as a double click
        BleSearchManager manager = BleSearchManager.getInstance();
        manager.changeSearchType(BleSearchManager.SearchType.SYNC);
        manager.startScan();
        run(2000);
        for (Hub hub : result) {
            hub.received.clear();
        }
        return result;
    }

    /** Runs the main looper for about ms milliseconds of clock time. */
    public static void run(int ms) {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
