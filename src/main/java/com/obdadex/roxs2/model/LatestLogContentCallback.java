/*
 * Forwards a WebView value callback's result, cast to String, to
 * JSBridge.onLatestLogContentResult; a non-String value throws ClassCastException.
 */
package com.obdadex.roxs2.model;

import android.webkit.ValueCallback;

public final class LatestLogContentCallback implements ValueCallback {
    @Override
    public void onReceiveValue(Object arg) {
        JSBridge.onLatestLogContentResult((String) arg);
    }
}
