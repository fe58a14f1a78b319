package com.obdadex.roxs2.fragment.user;

import app.http.HttpResponse;

import app.callback.StringResponseCallback;

import log.Logger3;

public final class UploadUsersCallback extends StringResponseCallback<String> {
    public UploadUsersCallback() {
        super(0);
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        Logger3.info("onSuccess#: "+response.body);
    }
}
