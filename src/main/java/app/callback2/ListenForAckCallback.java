package app.callback2;

import android.util.Log;

import com.inuker.bluetooth.library.BleWriteResponse;

/**
 * Write result of a game packet whose outcome only goes to the log; the kind tells the calls apart.
 */
public final class ListenForAckCallback implements BleWriteResponse {
    public final int kind;

    public ListenForAckCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(int code) {
        Log.d("ble", "write(" + kind + ") onResponse() called with: code = [" + code + "]");
    }
}
