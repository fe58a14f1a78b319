/*
 * Stand-in for LitePal's org.litepal.crud.callback.SaveCallback (LitePal is not served by any registry): told on
 * the main thread whether an asynchronous save succeeded.
 */
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
