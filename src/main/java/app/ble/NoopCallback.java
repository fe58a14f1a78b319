package app.ble;

import blecallback.IntCallbackAlt;

/**
 * Discards the result, for calls whose outcome is not needed.
 */
public final class NoopCallback implements IntCallbackAlt {

    @Override
    public void onResult(int code) {
    }

}
