/*
 * WebViewClient bound to a page's start URL. It sends each navigation to logging, in-place loading
 * or an external app, and sends resource requests through a cache interceptor unless the start URL
 * begins with http.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
        // The test looks at the start URL from the constructor, not the requested one. For an http
        // or https page every request gets default handling, and the interceptor is used only when
        // the page itself was not loaded over http.
        if (url.startsWith("http")) {
            return super.shouldInterceptRequest(view, request);
        } else {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // App router links are only logged. Every branch returns true, which stops the WebView's
        // own navigation.
        if (url.startsWith("roxs://router")) {
            Logger3.info(url);
        } else if (isSameOrigin(url)) {
            view.loadUrl(url);
        } else {
            // Other origins open in an app that handles ACTION_VIEW. NEW_TASK is added because the
            // view's context need not be an Activity. If no app matches, the URL is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger3.info(url);
            }
        }
        return true;
    }

    /**
     * Hosts must match exactly, and two null hosts count as equal. A non-null matching host is
     * enough, so http and https on one host both pass. When both hosts are null the schemes
     * decide, so two file: URLs match.
     */
    private boolean isSameOrigin(String link) {
        Uri base = Uri.parse(this.url);
        Uri target = Uri.parse(link);
        if (!TextUtils.equals(base.getHost(), target.getHost())) {
            return false;
        }
        return base.getHost() != null || TextUtils.equals(base.getScheme(), target.getScheme());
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
