/*
 * Stand-in for OkGo's com.lzy.okgo.request.PutRequest (OkGo is not served by any registry): an HTTP PUT
 * request, its parameters or content in the body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.RequestBody;

public class PutRequest<T> extends BodyRequest<T, PutRequest<T>> {
    private static final long serialVersionUID = 1L;

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return bodyBuilder().put(requestBody).build();
    }
}
