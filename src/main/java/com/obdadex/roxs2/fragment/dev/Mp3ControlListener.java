/*
 * Passes the status code of each BLE write response to Mp3ControlFragment.unRegisterCallback.
 */
package com.obdadex.roxs2.fragment.dev;

import com.inuker.bluetooth.library.BleWriteResponse;

public final class Mp3ControlListener implements BleWriteResponse {
    @Override
    public final void onResponse(int i) {
        Mp3ControlFragment.unRegisterCallback(i);
    }
}
