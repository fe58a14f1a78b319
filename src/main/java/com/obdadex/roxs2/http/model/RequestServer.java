package com.obdadex.roxs2.http.model;

import app.api.ApiUrls;

import com.hjq.http.config.IRequestServer;

/** EasyHttp's server: the same backend as every other call, at ApiUrls' base URL. */
public final class RequestServer implements IRequestServer {

    @Override
    public String getHost() {
        return ApiUrls.baseUrl;
    }
}
