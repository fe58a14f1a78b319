package com.obdadex.roxs2.model;

import app.io.ByteArrayCallback;

/**
 * Passes status through unchanged. data must be a byte array or null, or the cast throws.
 */
public final class JSBridgeByteConsumer implements ByteArrayCallback {
    @Override
    public void onByteResult(int status, Object data) {
        JSBridge.onReadResult(status, (byte[]) data);
    }
}
