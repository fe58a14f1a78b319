/*
 * Routes a WebView's navigation and resource loading. A link is loaded inside the WebView only
 * when it is http or https and its host matches the host of the page currently shown. Any other
 * link is offered to an external browsable activity. Every resource request, in both callback
 * forms, is passed to the cache interceptor singleton. The WebView uses the response that
 * singleton returns, and on null it loads the resource itself.
 */
package com.obdadex.roxs2.activity.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public final class CacheWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri target = Uri.parse(url);
        if (isSameOrigin(view.getUrl(), target)) {
            view.loadUrl(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, target);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // If no installed app can handle the link, the tap is dropped and the current page
            // stays as it is.
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
        // Both branches return true, so the WebView never navigates on its own; a same-origin link
        // loads only through the explicit loadUrl above.
        return true;
    }

    private static boolean isSameOrigin(String currentUrl, Uri target) {
        String scheme = target.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (currentUrl == null) {
            return false;
        }
        String currentHost = Uri.parse(currentUrl).getHost();
        // Only hosts are compared, ignoring case. Ports and the current page's scheme are not
        // checked, so an https page and an http link on the same host count as the same origin.
        return currentHost != null && currentHost.equalsIgnoreCase(target.getHost());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
    }
}
