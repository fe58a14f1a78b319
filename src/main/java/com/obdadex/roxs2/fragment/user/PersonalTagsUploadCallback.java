package com.obdadex.roxs2.fragment.user;

import app.http.HttpResponse;

import app.callback.StringResponseCallback;

import log.Logger3;

public final class PersonalTagsUploadCallback extends StringResponseCallback<String> {
    public PersonalTagsUploadCallback() {
        super(0);
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        Logger3.info("onSuccess#: "+response.body);
    }
}
