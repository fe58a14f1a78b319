package com.obdadex.roxs2.fragment.tab.exercise;

import app.http.HttpResponse;

import app.callback.StringResponseCallback;

import logging.Logger3;

/**
 * The server reply is only logged. A failure does not undo the level already recorded in App.
 */
public final class LevelSubmitCallback extends StringResponseCallback<String> {
    public LevelSubmitCallback() {
        super(0);
    }

    @Override
    public void onSuccess(HttpResponse<String> httpResponse) {
        String body = httpResponse.body;
        Logger3.info("onSuccess#: " + body);
    }

    @Override
    public void onError(HttpResponse<String> httpResponse) {
        super.onError(httpResponse);
        Logger3.warn("onError#: " + httpResponse.body);
    }
}
