/*
 * Static helpers around one process-wide BluetoothClient: lazy creation of the client,
 * disconnecting and unbonding a list of hosts, and the hex form of the current user's uid that
 * VerifyTokenCallback writes to devices.
 */
package app.ble;

import app.util3.AppConstants;
import com.inuker.bluetooth.library.BluetoothClient;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.model.event.BleDisconnected;
import org.greenrobot.eventbus.EventBus;
import app.prefs.PrefsHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one shared BluetoothClient. The field is filled by getManager(); SubRoxsManager also calls it
 * while its fields are set up.
 */
public final class HostRoxsHelper {

    public static volatile BluetoothClient manager = null;

    /**
     * 获取BleClient实例
     *
     * @return BluetoothClient
     */
    public static BluetoothClient getManager() {
        // Double-checked locking on the volatile field creates the client once; it needs
        // App.instance as context and throws NullPointerException if that is not yet set.
        if (manager == null) {
            synchronized (HostRoxsHelper.class) {
                if (manager == null) {
                    App app = App.instance;
                    if (app == null) {
                        throw new NullPointerException("Context null");
                    }
                    BluetoothClient client = new BluetoothClient(app);
                    manager = client;
                }
            }
        }
        return manager;
    }

    /**
     * 断开与所有ROXs设备的连接
     *
     * @param hosts List<HostRoxs>
     */
    public static ArrayList<String> disconnectHosts(List<HostRoxs> hosts) {
        // Disconnect events are posted only after every host has been disconnected and unbonded;
        // the caller's list is then emptied, while the returned list keeps the macs.
        ArrayList<String> records = new ArrayList<>();
        for (HostRoxs host : hosts) {
            manager.disconnect(host.mac);
            manager.removeBond(host.mac);
            records.add(host.mac);
        }
        for (String host : records) {
            EventBus.getDefault().post(new BleDisconnected(host));
        }
        hosts.clear();
        return records;
    }

    /**
     * 由当前用户uid生成的hex字符串
     *
     * @return String
     */
    public static String getUidHex() {
        // The uid defaults to -1 when none is stored; a uid of 255, for example, gives "ff" before
        // padLeft is applied with width 8.
        String pad = AppConstants.padLeft(8, Long.toHexString(PrefsHolder.of("").prefs.getLong("uid", -1L)));
        return pad;
    }

}
