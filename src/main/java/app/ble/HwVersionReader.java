/*
 * Middle step of a GATT read chain for a host that reported its own serial. On success, the
 * hardware revision bytes become a string, and a read of the firmware revision characteristic
 * follows, with FwVersionReader carrying mac, sn and this version. A failed read stops the chain,
 * so nothing is reported.
 */
package app.ble;

import app.log.Logger3;
import com.inuker.bluetooth.library.BleResponse;

import java.util.UUID;

public final class HwVersionReader implements BleResponse {

    public final String sn;
    public final String mac;
    public final SubRoxsManager owner;

    public HwVersionReader(SubRoxsManager owner, String mac, String sn) {
        this.owner = owner;
        this.mac = mac;
        this.sn = sn;
    }

    @Override
    public void onResult(int code, Object result) {
        byte[] value = (byte[]) result;
        if (code == 0) {
            String hwVersion = new String(value);
            Logger3.debug("onSNReceived(readHWVer) called: " + hwVersion);
            UUID uuid_service = BleUuids.deviceInfoService;
            UUID uuid_characteristic = BleUuids.firmwareRevisionChar;
            owner.bleManager.read(mac, uuid_service, uuid_characteristic, new
                    FwVersionReader(owner, mac, sn, hwVersion));
        }
    }

}
