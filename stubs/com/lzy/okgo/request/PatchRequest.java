/*
 * Stand-in for OkGo's com.lzy.okgo.request.PatchRequest (OkGo is not served by any registry): an HTTP PATCH
 * request, its parameters or content in the body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.RequestBody;

public class PatchRequest<T> extends BodyRequest<T, PatchRequest<T>> {
    private static final long serialVersionUID = 1L;

    public PatchRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return bodyBuilder().patch(requestBody).build();
    }
}
