/*
 * Callback for the logout request whose success handler is empty, so the response body is ignored.
 */
package com.obdadex.roxs2.fragment.tab.more;

import app.callback.StringResponseCallback;

import com.lzy.okgo.model.Response;

public final class LogoutCallback extends StringResponseCallback<String> {
    @Override
    public final void onSuccess(Response<String> response) {
    }
}
