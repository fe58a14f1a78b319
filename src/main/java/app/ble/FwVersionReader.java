/*
 * Last step of the read chain that HwVersionReader starts: the firmware revision read over GATT
 * becomes a string. That string goes to SubRoxsManager.reportSubRoxsInfo2 together with the sn and
 * hardware version carried along. A non-zero code ends the chain without any report.
 */
package app.ble;

import app.log.Logger3;
import com.inuker.bluetooth.library.BleResponse;

public final class FwVersionReader implements BleResponse {

    public final String sn;
    public final String mac;
    public final String hwVersion;
    public final SubRoxsManager owner;

    public FwVersionReader(SubRoxsManager owner, String mac, String sn, String hwVersion) {
        this.owner = owner;
        this.mac = mac;
        this.sn = sn;
        this.hwVersion = hwVersion;
    }

    @Override
    public void onResult(int code, Object result) {
        byte[] value = (byte[]) result;
        if (code == 0) {
            String fwVersion = new String(value);
            Logger3.debug("onSNReceived(readFWVer) called: " + fwVersion);
            owner.reportSubRoxsInfo2(mac, sn, fwVersion, hwVersion);
        }
    }

}
