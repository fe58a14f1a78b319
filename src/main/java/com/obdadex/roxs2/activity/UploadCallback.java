/*
 * Handles the launch-report response by logging its body at debug level; only success is
 * overridden.
 */
package com.obdadex.roxs2.activity;

import app.log.Logger3;
import com.lzy.okgo.model.Response;
import app.callback.StringResponseCallback;

public final class UploadCallback extends StringResponseCallback<String> {

    public UploadCallback() {
        super(0);
    }

    @Override
    public void onSuccess(Response<String> response) {
        Logger3.debug("onSuccess#: " + response.body);
    }


}
