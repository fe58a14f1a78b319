/*
 * Stand-in for LitePal's org.litepal.crud.async.SaveExecutor (LitePal is not served by any registry): an
 * asynchronous save that has been started; listen() registers who hears the result on the main thread (at once
 * when it is already done).
 */
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.SaveCallback;

public class SaveExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private SaveCallback callback;
    private Boolean result;

    public synchronized void listen(SaveCallback callback) {
        this.callback = callback;
        if (result != null) {
            deliver(callback, result);
        }
    }

    /** Called by the worker when the save has finished. */
    public synchronized void finish(boolean success) {
        result = success;
        if (callback != null) {
            deliver(callback, success);
        }
    }

    private static void deliver(SaveCallback callback, boolean success) {
        MAIN.post(() -> callback.onFinish(success));
    }
}
