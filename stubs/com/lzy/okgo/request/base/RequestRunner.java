/*
 * Part of the OkGo stand-in (OkGo is not served by any registry): runs one Request over okhttp with its cache
 * mode and retries, converting on okhttp's thread and calling the callback on the main thread.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

final class RequestRunner<T> {
    private final Request<T, ?> request;
    private final Callback<T> callback;
    private int attempts;
    private CacheEntity cache;

    RequestRunner(Request<T, ?> request, Callback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    private void post(Runnable r) {
        OkGo.getInstance().getDelivery().post(r);
    }

    void start() {
        post(() -> callback.onStart((Request) request));
        CacheMode mode = request.cacheMode;
        if (mode != CacheMode.NO_CACHE) {
            cache = request.readCache();
        }
        if (cache != null && (mode == CacheMode.IF_NONE_CACHE_REQUEST || mode == CacheMode.FIRST_CACHE_THEN_REQUEST)) {
            final Response<T> cached = fromCache();
            post(() -> {
                if (cached.isSuccessful()) {
                    callback.onCacheSuccess(cached);
                } else {
                    callback.onError(cached);
                }
                if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                    callback.onFinish();
                }
            });
            if (mode == CacheMode.IF_NONE_CACHE_REQUEST) {
                return;
            }
        }
        send();
    }

    private Response<T> fromCache() {
        okhttp3.Response raw = cache.toResponse(request.buildRequest());
        // Each cache read here runs the stored bytes through callback.convertResponse again.
        // OkGo's cache keeps the already converted body and does not convert it again.
        return Request.convert(callback, true, null, raw);
    }

    private void send() {
        final Call call = request.getRawCall();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // This stub retries on any IOException while the call is not cancelled; OkGo
                // retries only on SocketTimeoutException. A cancelled call here still goes through
                // failed() to onError, whereas OkGo reports no error for it.
                if (!c.isCanceled() && attempts < request.retryCount) {
                    attempts++;
                    send();
                    return;
                }
                failed(c, null, e);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                int code = raw.code();
                if (code == 404 || code >= 500) {
                    raw.close();
                    failed(c, raw, new IOException("network error, HTTP " + code + " " + raw.message()));
                    return;
                }
                // In DEFAULT mode this stub only stores the body. OkGo's DEFAULT mode also sends
                // cache validation headers and answers a 304 from the cache.
                if (request.cacheMode != CacheMode.NO_CACHE) {
                    try {
                        raw = store(raw);
                    } catch (IOException e) {
                        failed(c, raw, e);
                        return;
                    }
                }
                final Response<T> response = Request.convert(callback, false, c, raw);
                post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                    callback.onFinish();
                });
            }
        });
    }

    /** Reads the body once, stores it under the request's cache key and hands on a readable copy. */
    private okhttp3.Response store(okhttp3.Response raw) throws IOException {
        ResponseBody body = raw.body();
        byte[] bytes = body == null ? new byte[0] : body.bytes();
        MediaType type = body == null ? null : body.contentType();
        if (raw.isSuccessful()) {
            CacheEntity.write(request.cacheKey, raw.code(), raw.message(), type == null ? null : type.toString(), bytes);
        }
        return raw.newBuilder().body(ResponseBody.create(type, bytes)).build();
    }

    private void failed(Call call, okhttp3.Response raw, Throwable t) {
        final Response<T> error = Response.error(false, call, raw, t);
        final CacheMode mode = request.cacheMode;
        final Response<T> cached = mode == CacheMode.REQUEST_FAILED_READ_CACHE && cache != null ? fromCache() : null;
        post(() -> {
            if (cached != null && cached.isSuccessful()) {
                callback.onCacheSuccess(cached);
            } else {
                callback.onError(error);
            }
            callback.onFinish();
        });
    }
}
