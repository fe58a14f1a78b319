package com.obdadex.roxs2.activity;

import app.callback.StringResponseCallback;
import logging.Logger3;
import app.http.HttpResponse;

/**
 * Callback for the launch report. A successful response body is only logged.
 */
public final class UploadCallback extends StringResponseCallback<String> {

    public UploadCallback() {
        super(0);
    }

    @Override
    public void onSuccess(HttpResponse<String> response) {
        Logger3.debug("onSuccess#: " + response.body);
    }


}
