package com.obdadex.roxs2.fragment.tab.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger3;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public final class RemoteStartWebViewClient extends WebViewClient {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(request);

        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);

        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url.startsWith("roxs://router")){
            Logger3.log(url);
        }else if (isSameOrigin(view.getUrl(), url)) {
            view.loadUrl(url);
        }else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Needed because the view's context is not guaranteed to be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger3.logError(url);
            }
        }
        return true;
    }

    private static boolean isSameOrigin(final String currentUrl, final String targetUrl) {
        if (currentUrl == null || targetUrl == null) {
            return false;
        }
        Uri current = Uri.parse(currentUrl);
        Uri target = Uri.parse(targetUrl);
        String scheme = target.getScheme();
        if (scheme == null || !("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) {
            return false;
        }
        String host = current.getHost();
        return host != null && host.equalsIgnoreCase(target.getHost());
    }
}
