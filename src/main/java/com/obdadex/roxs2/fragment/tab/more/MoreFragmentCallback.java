/*
 * Logs the text body of an HTTP string response: at normal level on success, and as an error on
 * failure, after the base class has handled the error first.
 */
package com.obdadex.roxs2.fragment.tab.more;

import app.callback.StringResponseCallback;

import com.lzy.okgo.model.Response;

import app.log.Logger3;

public final class MoreFragmentCallback extends StringResponseCallback<String> {

    public MoreFragmentCallback() {
        super(0);
    }

    @Override
    public void onSuccess(Response<String> response) {
        Logger3.log("onSuccess#: " + (String) response.body);
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        Logger3.logError("onError#: " + (String) response.body);
    }
}
