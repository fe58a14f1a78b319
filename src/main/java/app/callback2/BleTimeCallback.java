/*
 * Routes one BLE write result by kind. Kind 0 passes it to the new OTA dialog with the MAC. Any
 * other kind treats target as a BleSearchManager. On code 0 it writes an encrypted timestamp to
 * the device and hands the reply to VerifyTokenCallback; on any other code it raises the retry
 * count and handles a disconnect.
 */
package app.callback2;

import app.ble.BleUuids;
import app.ble.VerifyTokenCallback;
import app.hex.HexUtils;
import app.log.Logger3;

import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.ble.BleSearchManager;

public final class BleTimeCallback implements com.inuker.bluetooth.library.BleWriteResponse {
    public final int kind; public final Object target; public final String mac;
    /**
     * The constructor takes the MAC first and the kind second, the reverse of the field order.
     */
    public BleTimeCallback(String str, int n, Object target) { this.kind = n; this.target = target; this.mac = str; }
    @Override public final void onResponse(int code) {
        switch (kind) {
            case 0: NewOtaDialogActivity.onWriteResult((NewOtaDialogActivity) target, mac, code); break;
            default: {
                BleSearchManager m = (BleSearchManager) target;
                if (code == 0) {
                    // current time in seconds, encrypted and sent to the device as hex bytes
                    byte[] bytes = HexUtils.hexToBytes(Long.toHexString(System.currentTimeMillis() / 1000L));
                    // The seconds go in as minimal hex with no leading zeros, are encrypted with a
                    // fixed key, and are turned back into hex so the write can take bytes.
                    String str1 = HexUtils.bytesToHex(app.crypto.SignalParser.encrypt("DEVICE_TIME_KEY_PLACEHOLDER_0000".getBytes(), bytes), true);
                    m.connectManager.write(mac, BleUuids.vendorChar1, BleUuids.vendorChar3, HexUtils.hexToBytes(str1), new VerifyTokenCallback(m, mac));
                } else {
                    // A nonzero code means the earlier write failed, so no time is sent for this
                    // MAC.
                    m.retryCount++;
                    m.handleDisconnect(mac);
                    Logger3.debug("setTime(失败) called with: mac = [" + mac + "]: ");
                }
                break;
            }
        }
    }
}
