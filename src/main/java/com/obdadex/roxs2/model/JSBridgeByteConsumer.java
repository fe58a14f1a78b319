package com.obdadex.roxs2.model;

import com.inuker.bluetooth.library.BleResponse;

/**
 * Passes status and the bytes read through unchanged.
 */
public final class JSBridgeByteConsumer implements BleResponse<byte[]> {
    @Override
    public void onResult(int status, byte[] data) {
        JSBridge.onReadResult(status, data);
    }
}
