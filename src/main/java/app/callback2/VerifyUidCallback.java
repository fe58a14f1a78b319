/*
 * Routes one BLE write result by kind. Kind 0 passes it with the MAC to the old OTA dialog. Any
 * other kind treats target as a BleSearchManager and acts only on a nonzero code: it raises the
 * retry count, handles a disconnect for the MAC, and logs it.
 */
package app.callback2;

import app.log.Logger3;

import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.ble.BleSearchManager;

public final class VerifyUidCallback implements com.inuker.bluetooth.library.BleWriteResponse {
    public final int kind; public final Object target; public final String mac;
    public VerifyUidCallback(String str, int n, Object target) { this.kind = n; this.target = target; this.mac = str; }
    @Override public final void onResponse(int code) {
        switch (kind) {
            case 0: OldOtaDialogActivity.onWriteResult((OldOtaDialogActivity) target, mac, code); break;
            default: {
                BleSearchManager m = (BleSearchManager) target;
                if (code != 0) { m.retryCount++; String str = mac; m.handleDisconnect(str); Logger3.debug("verifyUID(失败) called with: mac = [" + str + "]: "); }
                break;
            }
        }
    }
}
