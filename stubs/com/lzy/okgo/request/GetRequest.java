/*
 * Stand-in for OkGo's com.lzy.okgo.request.GetRequest (OkGo is not served by any registry): an HTTP GET
 * request, its parameters in the query.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.NoBodyRequest;

import okhttp3.RequestBody;

public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> {
    private static final long serialVersionUID = 1L;

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest(RequestBody requestBody) {
        return queryBuilder().get().build();
    }
}
