/*
 * Stand-in for EasyHttp's com.hjq.http.config.IRequestHandler (EasyHttp is not served by any registry): turns a
 * response into the requested type, and a failure into the exception reported.
 */
package com.hjq.http.config;

import java.lang.reflect.Type;

import okhttp3.Response;

public interface IRequestHandler {
    Object requestSucceed(Response response, Type type) throws Exception;

    Exception requestFail(Exception e);
}
