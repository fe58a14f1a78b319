/*
 * Stand-in for OkGo's com.lzy.okgo.request.DeleteRequest (OkGo is not served by any registry): an HTTP DELETE
 * request, its parameters or content in the body.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.RequestBody;

public class DeleteRequest<T> extends BodyRequest<T, DeleteRequest<T>> {
    private static final long serialVersionUID = 1L;

    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return bodyBuilder().delete(requestBody).build();
    }
}
