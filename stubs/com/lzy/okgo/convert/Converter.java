/*
 * Stand-in for OkGo's com.lzy.okgo.convert.Converter (OkGo is not served by any registry): turns the raw
 * okhttp response into the body type of a request. It runs on the request's worker thread.
 */
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
