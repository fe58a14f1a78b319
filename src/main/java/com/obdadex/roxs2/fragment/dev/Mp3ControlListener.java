package com.obdadex.roxs2.fragment.dev;

import callback.IntCallbackAlt;

/**
 * Forwards the callback value to Mp3ControlFragment.unRegisterCallback unchanged.
 */
public final class Mp3ControlListener implements IntCallbackAlt {
    @Override
    public final void onCallback(int i) {
        Mp3ControlFragment.unRegisterCallback(i);
    }
}
