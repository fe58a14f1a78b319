/*
 * Stand-in for cachewebviewlib's ren.yale.android.cachewebviewlib.WebViewCacheInterceptor (not served by any
 * registry): answers a WebView's GET requests for files of the configured extensions through an okhttp client
 * with a disk cache (the cache path and size set), kept for a year whatever the server's cache headers say.
 * Other requests return null: the WebView loads them itself.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Extensions are read with MimeTypeMap and, when that gives nothing, from the text after the last
 * dot of the URL path, and only http and https URLs qualify. A non-2xx reply, a missing body or
 * any exception also gives null, logged only when debug is set. The MIME type comes from the
 * extension, else from the body's Content-Type. The status, the reason (OK when the message is
 * empty) and the headers are copied onto the WebResourceResponse, which streams the okhttp body
 * directly.
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "CacheWebView";
    private final OkHttpClient client;
    private final CacheExtensionConfig extensions;
    private final boolean debug;

    WebViewCacheInterceptor(Builder builder) {
        extensions = builder.extensionConfig != null ? builder.extensionConfig : new CacheExtensionConfig();
        debug = builder.debug;
        File cacheDir = builder.cachePath != null ? builder.cachePath : new File(builder.context.getCacheDir(), "CacheWebViewCache");
        client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "max-age=31536000")
                            .build();
                })
                .build();
    }

    private boolean cacheable(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext == null || ext.isEmpty()) {
            String path = Uri.parse(url).getPath();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            ext = dot < 0 ? null : path.substring(dot + 1);
        }
        return extensions.canCache(ext);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptRequest(url, null);
    }

    private WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        if (!cacheable(url)) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        try {
            Response response = client.newCall(builder.build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                return null;
            }
            if (debug) {
                Log.d(TAG, url + (response.cacheResponse() != null ? " from cache" : " from network"));
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
            if (mime == null && body.contentType() != null) {
                mime = body.contentType().type() + "/" + body.contentType().subtype();
            }
            WebResourceResponse out = new WebResourceResponse(mime, "UTF-8", body.byteStream());
            String reason = response.message().isEmpty() ? "OK" : response.message();
            HashMap<String, String> responseHeaders = new HashMap<>();
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            out.setStatusCodeAndReasonPhrase(response.code(), reason);
            out.setResponseHeaders(responseHeaders);
            return out;
        } catch (Exception e) {
            if (debug) {
                Log.w(TAG, "cannot load " + url, e);
            }
            return null;
        }
    }

    public static class Builder {
        final Context context;
        File cachePath;
        long cacheSize = 100L * 1024 * 1024;
        long connectTimeoutSecond = 20;
        long readTimeoutSecond = 20;
        CacheExtensionConfig extensionConfig;
        boolean debug = true;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setCachePath(File file) {
            cachePath = file;
            return this;
        }

        public Builder setCacheSize(long size) {
            if (size > 1024) {
                cacheSize = size;
            }
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            if (seconds >= 0) {
                connectTimeoutSecond = seconds;
            }
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            if (seconds >= 0) {
                readTimeoutSecond = seconds;
            }
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            extensionConfig = config;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
