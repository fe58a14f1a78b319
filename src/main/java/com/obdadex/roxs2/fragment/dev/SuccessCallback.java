/*
 * Handles the completion GET response; onSuccess has an empty body, so the reply is discarded.
 */
package com.obdadex.roxs2.fragment.dev;

import com.lzy.okgo.callback.StringCallback;

import com.lzy.okgo.model.Response;

public final class SuccessCallback extends StringCallback {

    public SuccessCallback() {
        super();
    }

    @Override
    public final void onSuccess(Response<String> data) {

    }
}
