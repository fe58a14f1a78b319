/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.NoBodyRequest (OkGo is not served by any registry): a request
 * whose parameters go into the URL's query.
 */
package com.lzy.okgo.request.base;

import okhttp3.RequestBody;

public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> {
    private static final long serialVersionUID = 1L;

    public NoBodyRequest(String url) {
        super(url);
    }

    @Override
    public RequestBody generateRequestBody() {
        return null;
    }

    protected okhttp3.Request.Builder queryBuilder() {
        return withHeaders(new okhttp3.Request.Builder().url(urlWithParams()));
    }
}
