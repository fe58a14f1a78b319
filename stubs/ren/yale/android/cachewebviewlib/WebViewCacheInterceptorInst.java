/*
 * Stand-in for cachewebviewlib's ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst (not served by any
 * registry): the app-wide interceptor, made by init(builder); before init every request is left to the WebView.
 */
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private volatile WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        if (builder != null) {
            interceptor = builder.build();
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        WebViewCacheInterceptor i = interceptor;
        return i == null ? null : i.interceptRequest(request);
    }

    public WebResourceResponse interceptRequest(String url) {
        WebViewCacheInterceptor i = interceptor;
        return i == null ? null : i.interceptRequest(url);
    }
}
