/*
 * Callback for an RSSI read that SubRoxsManager.pollHostConnections issues for one host. It logs
 * the host mac and the returned value as a JSON map to the "read_rssi" logger at level 4, and does
 * nothing else with the reading.
 */
package app.ble;

import com.inuker.bluetooth.library.BleResponse;
import com.obdadex.roxs2.ble.model.HostRoxs;
import app.log.Logger2;
import logging.GsonHolder;
import logging.LoggerProvider;

import java.util.HashMap;

public final class HostRssiReporter implements BleResponse {

    public final HostRoxs host;

    public HostRssiReporter(HostRoxs host) {
        this.host = host;
    }

    @Override
    public void onResult(int code, Object result) {
        Integer rssi = (Integer) result;
        Logger2 logger = LoggerProvider.getLogger("read_rssi");
        String mac = host.mac;
        int value = rssi;
        HashMap<String, String> map = new HashMap<>();
        map.put("mac", mac);
        map.put("rssi", String.valueOf(value));
        logger.log(4, GsonHolder.GSON.toJson(map));
    }

}
