/*
 * Write callback that ignores the result code of each write.
 */
package app.ble;

import com.inuker.bluetooth.library.BleWriteResponse;

public final class NoopCallback implements BleWriteResponse {

    @Override
    public void onResponse(int code) {
    }

}
