/*
 * Stand-in for OkGo's com.lzy.okgo.model.Response (OkGo is not served by any registry): the outcome of one
 * request as handed to the callbacks: the converted body or the error, and the raw okhttp call and response.
 */
package com.lzy.okgo.model;

import okhttp3.Call;
import okhttp3.Headers;

public final class Response<T> {
    /**
     * The fields are public in this stub, so callers may read and write them directly. In OkGo
     * they are private and reached only through the getters and setters below.
     */
    public T body;
    public Throwable exception;
    public boolean isFromCache;
    public Call rawCall;
    public okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean isFromCache, T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.body = body;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(boolean isFromCache, Call rawCall, okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<>();
        response.isFromCache = isFromCache;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        response.exception = exception;
        return response;
    }

    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    public Headers headers() {
        return rawResponse == null ? null : rawResponse.headers();
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public Call getRawCall() {
        return rawCall;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public boolean isFromCache() {
        return isFromCache;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
