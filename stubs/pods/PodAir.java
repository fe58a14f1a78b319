/*
 * Pods stand-in (a device, not a library): the simulated air between the app's BLE client
 * (com.inuker.bluetooth.library.BluetoothClient, also a stand-in) and the simulated pods (Hub, SubPod).
 * A run or test places hubs here (PodAir.get().addHub(...), or the system property "pods.hubs", see
 * fromSettings), then tells a pod to report events (SubPod.tap(), Hub.tap(), ...).
 */
package pods;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.BleConnectOptions;
import com.inuker.bluetooth.library.BleConnectStatusListener;
import com.inuker.bluetooth.library.BleNotifyResponse;
import com.inuker.bluetooth.library.BleResponse;
import com.inuker.bluetooth.library.BluetoothStateListener;
import com.inuker.bluetooth.library.SearchRequest;
import com.inuker.bluetooth.library.SearchResponse;
import com.inuker.bluetooth.library.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PodAir {
    private static PodAir instance;

    public static synchronized PodAir get() {
        if (instance == null) {
            instance = new PodAir();
            instance.fromSettings();
        }
        return instance;
    }

    /** Drops every pod, connection and listener, so a test starts from an empty air. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.searchRun++;
        }
        instance = new PodAir();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    public final List<Hub> hubs = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> status = new ConcurrentHashMap<>();
    private final Map<String, Map<String, BleNotifyResponse>> subscriptions = new ConcurrentHashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new ConcurrentHashMap<>();
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private volatile boolean bluetoothOn = true;
    private volatile int searchRun;

    /**
     * Settings for a run: "pods.hubs" (number of hubs, default 0), "pods.subs" (sub pods per hub,
     * default 3), "pods.uid" (8 hex digits of the account uid the hubs are bound to; default
     * 00000000, unbound). Hub n gets the MAC C0:FF:EE:00:0n:00 and its subs C0:FF:EE:00:0n:0m.
     */
    public void fromSettings() {
        int hubCount = Integer.getInteger("pods.hubs", 0);
        int subCount = Integer.getInteger("pods.subs", 3);
        String uid = System.getProperty("pods.uid", "00000000");
        for (int h = 1; h <= hubCount; h++) {
            Hub hub = addHub(new Hub(String.format("C0:FF:EE:00:%02X:00", h)));
            hub.accountUid = uid;
            for (int s = 1; s <= subCount; s++) {
                hub.addSub(String.format("C0:FF:EE:00:%02X:%02X", h, s));
            }
        }
    }

    public Hub addHub(Hub hub) {
        hub.air = this;
        hubs.add(hub);
        return hub;
    }

    public Hub hub(String mac) {
        for (Hub hub : hubs) {
            if (hub.mac.equalsIgnoreCase(mac)) {
                return hub;
            }
        }
        return null;
    }

    public void post(Runnable r) {
        main.post(r);
    }

    void postDelayed(Runnable r, long ms) {
        main.postDelayed(r, ms);
    }

    public boolean isBluetoothOn() {
        return bluetoothOn;
    }

    /** Switches the phone's Bluetooth; switching off drops every connection. */
    public void setBluetoothOn(boolean on) {
        bluetoothOn = on;
        if (!on) {
            searchRun++;
            for (String mac : new ArrayList<>(status.keySet())) {
                disconnect(mac);
            }
        }
        for (BluetoothStateListener l : stateListeners) {
            post(() -> l.onBluetoothStateChanged(on));
        }
    }

    public void addBluetoothStateListener(BluetoothStateListener l) {
        stateListeners.add(l);
    }

    public void addConnectStatusListener(String mac, BleConnectStatusListener l) {
        List<BleConnectStatusListener> list = statusListeners.computeIfAbsent(mac.toUpperCase(), k -> new CopyOnWriteArrayList<>());
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    public void removeConnectStatusListener(String mac, BleConnectStatusListener l) {
        List<BleConnectStatusListener> list = statusListeners.get(mac.toUpperCase());
        if (list != null) {
            list.remove(l);
        }
    }

    public int getConnectStatus(String mac) {
        Integer s = status.get(mac.toUpperCase());
        return s == null ? 0 : s;
    }

    public void setConnectStatus(String mac, int state) {
        status.put(mac.toUpperCase(), state);
    }

    public boolean isConnected(String mac) {
        return getConnectStatus(mac) == 2;
    }

    /** Runs the request's scans one after the other; each reports every hub that advertises. */
    public void search(SearchRequest request, SearchResponse response) {
        int run = ++searchRun;
        post(response::onSearchStarted);
        scan(run, request, 0, 0, response);
    }

    /** A scan hears each advertising pod again every second (its advertising interval) for the task's duration. */
    private void scan(int run, SearchRequest request, int task, int elapsed, SearchResponse response) {
        if (run != searchRun) {
            post(response::onSearchCanceled);
            return;
        }
        if (!bluetoothOn || task >= request.tasks.size()) {
            post(response::onSearchStopped);
            return;
        }
        for (Hub hub : hubs) {
            if (!isConnected(hub.mac) && hub.advertising) {
                SearchResult result = new SearchResult(device(hub.mac), hub.rssi, hub.advertisement(), hub.name);
                post(() -> response.onDeviceFounded(result));
            }
        }
        int duration = Math.max(1, request.tasks.get(task).searchDuration);
        int step = Math.min(1000, duration - elapsed);
        if (elapsed + step >= duration) {
            main.postDelayed(() -> scan(run, request, task + 1, 0, response), step);
        } else {
            main.postDelayed(() -> scan(run, request, task, elapsed + step, response), step);
        }
    }

    public void stopSearch() {
        searchRun++;
    }

    private static BluetoothDevice device(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getRemoteDevice(mac) : null;
    }

    public void connect(String mac, BleConnectOptions options, BleResponse response) {
        Hub hub = hub(mac);
        if (hub == null || !bluetoothOn || !hub.advertising) {
            post(() -> response.onResult(-1, null));
            return;
        }
        status.put(mac.toUpperCase(), 2);
        hub.onConnected();
        for (BleConnectStatusListener l : listeners(mac)) {
            post(() -> l.onConnectStatusChanged(16, mac));
        }
        post(() -> response.onResult(0, null));
    }

    public void disconnect(String mac) {
        Integer was = status.put(mac.toUpperCase(), 0);
        subscriptions.remove(mac.toUpperCase());
        Hub hub = hub(mac);
        if (was != null && was == 2) {
            if (hub != null) {
                hub.onDisconnected();
            }
            for (BleConnectStatusListener l : listeners(mac)) {
                post(() -> l.onConnectStatusChanged(32, mac));
            }
        }
    }

    private List<BleConnectStatusListener> listeners(String mac) {
        List<BleConnectStatusListener> list = statusListeners.get(mac.toUpperCase());
        return list != null ? list : new ArrayList<>();
    }

    /** Hands a write to the connected hub; 0 when it took it, -1 otherwise. */
    public int write(String mac, UUID service, UUID character, byte[] value) {
        Hub hub = hub(mac);
        if (hub == null || !isConnected(mac) || value == null) {
            return -1;
        }
        return hub.onWrite(shortId(character), value);
    }

    public byte[] read(String mac, UUID service, UUID character) {
        Hub hub = hub(mac);
        return hub != null && isConnected(mac) ? hub.onRead(shortId(character)) : null;
    }

    public Integer readRssi(String mac) {
        Hub hub = hub(mac);
        return hub != null && isConnected(mac) ? hub.rssi : null;
    }

    public int subscribe(String mac, UUID character, BleNotifyResponse response) {
        if (!isConnected(mac)) {
            return -1;
        }
        subscriptions.computeIfAbsent(mac.toUpperCase(), k -> new ConcurrentHashMap<>()).put(shortId(character), response);
        return 0;
    }

    public int unsubscribe(String mac, UUID character) {
        Map<String, BleNotifyResponse> map = subscriptions.get(mac.toUpperCase());
        if (map != null) {
            map.remove(shortId(character));
        }
        return 0;
    }

    /** A hub sends a frame on one of its characteristics (short id, e.g. "ffff000c"). */
    void send(String mac, String characteristic, byte[] frame) {
        Map<String, BleNotifyResponse> map = subscriptions.get(mac.toUpperCase());
        BleNotifyResponse response = map != null ? map.get(characteristic) : null;
        if (response != null) {
            post(() -> response.onNotify(frame));
        }
    }

    /** The first field of a UUID, which tells the pods' characteristics apart. */
    static String shortId(UUID uuid) {
        return uuid.toString().substring(0, 8).toLowerCase();
    }
}
