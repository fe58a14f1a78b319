/*
 * Handles the result of a connection attempt that BleSearchManager started for one mac, and moves
 * that manager's connection queue forward. On success, a device whose recorded name is "ROXs_DFU"
 * is handled according to the current search type. Any other device gets a notify subscription on
 * vendorChar1/vendorChar2 whose responses go to UidVerifyCallback. In both cases the next queued
 * device is connected. On failure, the manager's retry count and disconnect handling run only
 * while the mac is still in its connecting set.
 */
package app.ble;

import org.greenrobot.eventbus.EventBus;
import com.obdadex.roxs2.ble.BleSearchManager;
import com.obdadex.roxs2.model.event.DfuRoxsConnected;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleResponse;

public final class ConnectCallback implements BleResponse {

    public final BleSearchManager manager;
    public final String mac;

    public ConnectCallback(BleSearchManager manager, String mac) {
        this.manager = manager;
        this.mac = mac;
    }

    @Override
    public void onResult(int code, Object result) {
        BleSearchManager searchManager = this.manager;
        String mac = this.mac;
        // Code 0 is the success code; every other code takes the failure branch below, which never
        // advances the queue when the mac has already left connectingMacs.
        if (code == 0) {
            Logger3.verbose("connect(连接成功) called with: mac = [" + mac + "]: ");
            if ("ROXs_DFU".equals(searchManager.deviceNames.get(mac))) {
                // 升级模式的设备
                if (searchManager.searchType.equals(BleSearchManager.SearchType.ROXs_DFU)) {
                    String productCode = (String) searchManager.productCodes.get(mac);
                    EventBus.getDefault().post(new DfuRoxsConnected(mac, productCode));
                } else if (searchManager.searchType.equals(BleSearchManager.SearchType.BONDED)) {
                    // 查找已经绑定的设备时断开升级模式的设备
                    searchManager.connectManager.disconnect(mac);
                } else {
                    EventBus.getDefault().post(new DfuRoxsConnected(mac));
                }
            } else {
                searchManager.connectManager.notify(mac, BleUuids.vendorChar1,
                        BleUuids.vendorChar2, new UidVerifyCallback(searchManager, mac));
            }
            searchManager.connectNextDevice();
        } else {
            Logger3.warn("connect(连接失败) called with: mac = [" + mac + "]: ");
            if (searchManager.connectingMacs.contains(mac)) {
                searchManager.retryCount++;
                searchManager.handleDisconnect(mac);
                searchManager.connectNextDevice();
            } else {
                Logger3.info("页面已经切换");
                searchManager.waitingConnect = true;
            }
        }
    }

}
