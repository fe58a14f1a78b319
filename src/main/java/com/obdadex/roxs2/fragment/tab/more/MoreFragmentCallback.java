package com.obdadex.roxs2.fragment.tab.more;

import app.callback.StringResponseCallback;

import app.http.HttpResponse;

import app.log.Logger3;

public final class MoreFragmentCallback extends StringResponseCallback<String> {

    public MoreFragmentCallback() {
        super(0);
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        Logger3.log("onSuccess#: " + (String) response.body);
    }

    @Override
    public void onError(HttpResponse<String> response) {
        super.onError(response);
        Logger3.logError("onError#: " + (String) response.body);
    }
}
