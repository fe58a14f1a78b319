/*
 * Handles the result of an earlier write to the device at mac. On success, it writes the current
 * user's uid, as bytes decoded from HostRoxsHelper.getUidHex, to the vendorChar1/vendorChar2 pair.
 * That outcome goes to a VerifyUidCallback built with mac, 1 and the manager. On failure, it
 * raises the search manager's retry count and runs its disconnect handling.
 */
package app.ble;

import app.callback2.VerifyUidCallback;
import com.obdadex.roxs2.ble.BleSearchManager;
import app.log.Logger3;
import com.inuker.bluetooth.library.BleWriteResponse;
import app.hex.HexUtils;

import java.util.UUID;

public final class VerifyTokenCallback implements BleWriteResponse {

    public final BleSearchManager manager;
    public final String mac;

    public VerifyTokenCallback(BleSearchManager manager, String mac) {
        this.manager = manager;
        this.mac = mac;
    }

    @Override
    public void onResponse(int code) {
        BleSearchManager searchManager = this.manager;
        String mac = this.mac;
        if (code == 0) {
            UUID serviceUuid = BleUuids.vendorChar1;
            UUID characteristicUuid = BleUuids.vendorChar2;
            byte[] value = HexUtils.fromHex(HostRoxsHelper.getUidHex());
            VerifyUidCallback callback = new VerifyUidCallback(mac, 1, searchManager);
            searchManager.connectManager.write(mac, serviceUuid, characteristicUuid, value, callback);
        } else {
            searchManager.retryCount++;
            searchManager.handleDisconnect(mac);
            Logger3.warn("verifyToken(失败) called with: mac = [" + mac + "]: ");
        }
    }

}
