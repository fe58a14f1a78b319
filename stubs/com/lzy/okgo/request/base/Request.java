/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.Request (OkGo is not served by any registry): a request being
 * built (URL, tag, parameters, headers, cache mode, retries) and run over the served okhttp client. execute(callback)
 * runs it on okhttp's threads and reports to the callback on the main thread, honouring the cache mode.
 */
package com.lzy.okgo.request.base;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String url;
    protected String baseUrl;
    protected transient OkHttpClient client;
    protected transient Object tag;
    protected int retryCount;
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected long cacheTime;
    protected HttpParams params = new HttpParams();
    protected HttpHeaders headers = new HttpHeaders();
    protected transient Callback<T> callback;

    public Request(String url) {
        this.url = url;
        this.baseUrl = url;
        OkGo go = OkGo.getInstance();
        String acceptLanguage = HttpHeaders.getAcceptLanguage();
        if (!TextUtils.isEmpty(acceptLanguage)) {
            headers(HttpHeaders.HEAD_KEY_ACCEPT_LANGUAGE, acceptLanguage);
        }
        String userAgent = HttpHeaders.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            headers(HttpHeaders.HEAD_KEY_USER_AGENT, userAgent);
        }
        if (go.getCommonParams() != null) {
            params(go.getCommonParams());
        }
        if (go.getCommonHeaders() != null) {
            headers(go.getCommonHeaders());
        }
        retryCount = go.getRetryCount();
        cacheMode = go.getCacheMode();
        cacheTime = go.getCacheTime();
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be > 0");
        }
        this.retryCount = retryCount;
        return (R) this;
    }

    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime <= -1 ? -1 : cacheTime;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R removeHeader(String key) {
        headers.remove(key);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, double value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, char value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R removeParam(String key) {
        params.remove(key);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Object getTag() {
        return tag;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpParams getParams() {
        return params;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public Callback<T> getCallback() {
        return callback;
    }

    /** The body sent with the request, or null for a request without one. */
    public abstract RequestBody generateRequestBody();

    /** The okhttp request for the given body. */
    public abstract okhttp3.Request generateRequest(RequestBody requestBody);

    /** The URL with the text parameters added to its query. */
    protected String urlWithParams() {
        // A URL that okhttp's HttpUrl cannot parse, such as one without an http or https scheme,
        // comes back here without its parameters. OkGo's builder appends them as text after ? or &
        // either way.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String value : e.getValue()) {
                builder.addQueryParameter(e.getKey(), value);
            }
        }
        return builder.build().toString();
    }

    protected okhttp3.Request.Builder withHeaders(okhttp3.Request.Builder builder) {
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.tag(tag);
    }

    public okhttp3.Request buildRequest() {
        return generateRequest(wrapBody(generateRequestBody()));
    }

    /** Hook for bodies that report upload progress; the plain body by default. */
    protected RequestBody wrapBody(RequestBody body) {
        return body;
    }

    public Call getRawCall() {
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        return c.newCall(buildRequest());
    }

    /** Runs the request on the calling thread and returns okhttp's response. */
    public okhttp3.Response execute() throws IOException {
        return getRawCall().execute();
    }

    /** Runs the request in the background and reports to the callback on the main thread. */
    public void execute(Callback<T> callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        this.callback = callback;
        if (TextUtils.isEmpty(cacheKey)) {
            cacheKey = urlWithParams();
        }
        if (cacheMode == null) {
            cacheMode = CacheMode.NO_CACHE;
        }
        new RequestRunner<>(this, callback).start();
    }

    /** Reads the stored response of this request, or null. */
    public CacheEntity readCache() {
        return CacheEntity.read(cacheKey, cacheTime);
    }

    public static <T> Response<T> convert(Callback<T> callback, boolean fromCache, Call call, okhttp3.Response raw) {
        try {
            T body = callback.convertResponse(raw);
            return Response.success(fromCache, body, call, raw);
        } catch (Throwable t) {
            return Response.error(fromCache, call, raw, t);
        }
    }
}
