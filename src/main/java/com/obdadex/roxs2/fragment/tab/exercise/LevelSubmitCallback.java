/*
 * Receives the response to the level submission posted by submitLevel and only logs the returned
 * body, on success and on error after the base class's own error handling.
 */
package com.obdadex.roxs2.fragment.tab.exercise;

import com.lzy.okgo.model.Response;

import app.callback.StringResponseCallback;

import app.log.Logger3;

public final class LevelSubmitCallback extends StringResponseCallback<String> {
    public LevelSubmitCallback() {
        super(0);
    }

    @Override
    public void onSuccess(Response<String> httpResponse) {
        String body = httpResponse.body;
        Logger3.info("onSuccess#: " + body);
    }

    @Override
    public void onError(Response<String> httpResponse) {
        super.onError(httpResponse);
        Logger3.warn("onError#: " + httpResponse.body);
    }
}
