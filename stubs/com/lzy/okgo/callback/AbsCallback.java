/*
 * Stand-in for OkGo's com.lzy.okgo.callback.AbsCallback (OkGo is not served by any registry): a Callback
 * whose hooks do nothing until a subclass overrides them; errors are logged.
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onStart(Request<T, ? extends Request> request) {
    }

    @Override
    public void onCacheSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        Throwable t = response == null ? null : response.getException();
        if (t != null) {
            Log.w("OkGo", "request failed", t);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void uploadProgress(Progress progress) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }
}
