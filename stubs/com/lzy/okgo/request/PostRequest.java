/*
 * Stand-in for OkGo's com.lzy.okgo.request.PostRequest (OkGo is not served by any registry): an HTTP POST
 * request, its parameters or content in the body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.RequestBody;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    private static final long serialVersionUID = 1L;

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return bodyBuilder().post(requestBody).build();
    }
}
