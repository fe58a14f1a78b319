package app.callback2;

import android.util.Log;

import com.inuker.bluetooth.library.BleWriteResponse;

/**
 * Write result of a command whose outcome only goes to the log; the kind tells the calls apart
 * (3 host and sub commands, 4 sub polling, 14 volume, 15 scene, 16 order match, 20 LED mode).
 */
public final class CommandCallback implements BleWriteResponse {
    public final int kind;

    public CommandCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(int code) {
        Log.d("ble", "write(" + kind + ") onResponse() called with: code = [" + code + "]");
    }
}
