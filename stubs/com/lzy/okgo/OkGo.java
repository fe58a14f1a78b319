/*
 * Stand-in for OkGo's com.lzy.okgo.OkGo (OkGo is not served by any registry): the entry point and global
 * settings of the request library: the okhttp client (by default one with 60 s timeouts, the logging interceptor
 * and the persistent cookie jar), the main-thread handler the callbacks run on, common headers and parameters,
 * the default cache mode, cache time and retry count, and cancelling by tag.
 */
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarAdapter;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.lzy.okgo.db.CookieDbManager;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    public static final long DEFAULT_MILLISECONDS = 60000;

    private static final OkGo INSTANCE = new OkGo();

    /** the settings, as App sets them */
    public Application context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public OkHttpClient okHttpClient;
    public HttpParams commonParams;
    public HttpHeaders commonHeaders;
    public int retryCount = 3;
    public CacheMode cacheMode = CacheMode.NO_CACHE;
    public long cacheTime = -1;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PutRequest<T> put(String url) {
        return new PutRequest<>(url);
    }

    public static <T> PatchRequest<T> patch(String url) {
        return new PatchRequest<>(url);
    }

    public static <T> DeleteRequest<T> delete(String url) {
        return new DeleteRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /** The application given to init, else the running one. */
    public Context getContext() {
        // When init was never called, this falls back to the running application and gives null if
        // that fails, where OkGo itself throws and asks for init to be called first.
        if (context == null) {
            try {
                context = com.blankj.utilcode.util.Utils.getApp();
            } catch (RuntimeException e) {
                return null;
            }
        }
        return context;
    }

    public Handler getDelivery() {
        return handler;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor("OkGo");
            logging.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            logging.setColorLevel(Level.INFO);
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
            Context ctx = getContext();
            if (ctx != null) {
                CookieDbManager.context = ctx;
                CookieJarAdapter jar = new CookieJarAdapter();
                jar.cookieStore = PersistentCookieStore.load();
                builder.cookieJar(jar);
            }
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            throw new NullPointerException("okHttpClient == null");
        }
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be > 0");
        }
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime <= -1 ? -1 : cacheTime;
        return this;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public OkGo addCommonParams(HttpParams params) {
        if (commonParams == null) {
            commonParams = new HttpParams();
        }
        commonParams.put(params);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        if (commonHeaders == null) {
            commonHeaders = new HttpHeaders();
        }
        commonHeaders.put(headers);
        return this;
    }

    /** Cancels the queued and running requests of this tag. */
    public void cancelTag(Object tag) {
        cancelTag(getOkHttpClient(), tag);
    }

    public static void cancelTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelAll() {
        getOkHttpClient().dispatcher().cancelAll();
    }
}
