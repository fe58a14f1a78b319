package com.obdadex.roxs2.activity.ota;

import app.support.ObjectWrapper;

/**
 * Wraps a file path but never reads it. getPayload returns fixed bytes instead.
 */
public final class FakeMd5ErrorPayload extends ObjectWrapper {

    public FakeMd5ErrorPayload(Object original) {
        super(original);
    }

    @Override
    public final byte[] getPayload() {
        // Deliberately wrong data so that the OTA MD5 check fails
        String corrupted = "这里是故意导致OTA MD5错误";
        return corrupted.getBytes();
    }
}
