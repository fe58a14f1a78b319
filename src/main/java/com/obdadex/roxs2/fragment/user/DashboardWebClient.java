/*
 * Serves the dashboard WebView: every resource request, through both overloads, goes to the shared
 * WebViewCacheInterceptorInst, and link navigation is handled here instead of by the WebView.
 */
package com.obdadex.roxs2.fragment.user;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import app.log.Logger3;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public final class DashboardWebClient extends WebViewClient {
    @Nullable
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("roxs://router")) {
            Logger3.route(url);
        } else if (isWebUrl(url)) {
            view.loadUrl(url);
        }
        return true;
    }

    private static boolean isWebUrl(String url) {
        String scheme = android.net.Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Nullable
    @SuppressWarnings("deprecation")
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }
}
