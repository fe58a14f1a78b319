/*
 * Logs the body of the device-usage upload response sent by LoginFragment. Its constructor passes
 * 0 to StringResponseCallback.
 */
package com.obdadex.roxs2.fragment.user;

import com.lzy.okgo.model.Response;

import app.callback.StringResponseCallback;

import app.log.Logger3;

public final class UploadUsersCallback extends StringResponseCallback<String> {
    public UploadUsersCallback() {
        super(0);
    }

    @Override
    public void onSuccess(Response<String> response) {
        Logger3.info("onSuccess#: "+response.body);
    }
}
