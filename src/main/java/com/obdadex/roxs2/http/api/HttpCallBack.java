package com.obdadex.roxs2.http.api;

import android.util.Log;

import com.hjq.http.listener.OnHttpListener;

/** The app's EasyHttp listener: logs the outcome; subclasses act on success. */
public class HttpCallBack<T> implements OnHttpListener<T> {

    @Override
    public void onHttpSuccess(T result) {
        Log.d("HttpCallBack", "onHttpSuccess: " + result);
    }

    @Override
    public void onHttpFail(Exception e) {
        Log.w("HttpCallBack", "onHttpFail", e);
    }
}
