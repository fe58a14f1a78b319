package com.obdadex.roxs2.fragment.tab.more;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger3;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public final class AthletesWebViewClient extends WebViewClient {

    private final String url;

    public AthletesWebViewClient(String url) {
        this.url = url;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (url.startsWith("http")) {
            return super.shouldInterceptRequest(view, request);
        } else {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("roxs://router")) {
            Logger3.info(url);
        } else {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.startsWith("http")) {
            return super.shouldInterceptRequest(view, url);
        } else {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }
    }
}
