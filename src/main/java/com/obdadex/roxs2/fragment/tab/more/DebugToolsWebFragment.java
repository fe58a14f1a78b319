/*
 * Debug-tools page: a WebView with a JavaScript bridge that loads the debug-tools URL after
 * filling the user agent and stored token into its template. initView sets up the settings and
 * client before loading. The client keeps navigation on the debug-tools host: router links are
 * recorded into mUri for getQueryString, links on the same host load in place, and any other link
 * is dropped. All resource requests go through the cache interceptor, and back presses are offered
 * to the page script first.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.api.ApiUrls;

import app.util3.AppPaths;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.JSBridge;
import com.obdadex.roxs2.utils.cache.ACache;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger3;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class DebugToolsWebFragment extends BasePopFragment {
    /**
     * Prefix of in-app router links, which are parsed and kept rather than loaded.
     */
    public static final String WEB_ROUTER = "roxs://router";

    private WebView mWeb;
    private JSBridge mBridge;
    private Uri mUri;

    /**
     * Reads a parameter from the last router URL seen. Returns null before any router link arrives
     * or when the key is absent.
     */
    public String getQueryString(String qs) {
        String result = null;
        if (mUri != null) {
            result = mUri.getQueryParameter(qs);
        }
        return result;
    }

    /**
     * String.replace substitutes every occurrence of each placeholder. A missing token becomes an
     * empty string, not the text null.
     */
    private void loadUrl() {
        String webUrl = ApiUrls.DEBUG_TOOLS_URL;
        webUrl = webUrl.replace("[X-User-Agent]", AppPaths.getUserAgent());
        String token = ACache.getInstance().getAsString("token");
        webUrl = webUrl.replace("[token]", token == null ? "" : token);
        mWeb.loadUrl(webUrl);

        // the template is logged so the token stays out of the log
        Logger3.debug("loadUrl() called with: [webUrl] = [" + ApiUrls.DEBUG_TOOLS_URL + "]");
    }

    public static DebugToolsWebFragment newInstance() {
        return new DebugToolsWebFragment();
    }

    /**
     * This also attaches the client, so it must run before loadUrl for the first load's requests
     * to pass through the interceptor.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWeb() {
        WebSettings webSettings = mWeb.getSettings();

        webSettings.setTextZoom(100);

        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存

        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(true);//设置可以访问文件

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setAllowFileAccessFromFileURLs(true);

        webSettings.setJavaScriptEnabled(true);//设置支持js

        mBridge = new JSBridge(mWeb);
        // Exposed to page scripts as JSBridge. This is the same instance that unRegister removes
        // from EventBus.
        mWeb.addJavascriptInterface(mBridge, "JSBridge");

        mWeb.setHorizontalScrollBarEnabled(false);

        mWeb.setVerticalScrollBarEnabled(false);

        mWeb.setWebViewClient(webViewClient);
    }

    /**
     * Compares hosts ignoring case. A URL with no host, such as a relative or data URL, never
     * matches.
     */
    private boolean isDebugToolsHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(ApiUrls.DEBUG_TOOLS_URL).getHost());
    }

    /**
     * Unlike AthletesWebViewClient, this client sends every request to the interceptor whatever
     * the scheme.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true in every case, so a link that matches neither branch is neither loaded
            // nor opened elsewhere.
            if (url.startsWith(WEB_ROUTER)) {
                Logger3.info("拦截 Url: " + url);
                mUri = Uri.parse(url);
            } else if (isDebugToolsHost(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_debug_tools_web;
    }

    @Override
    public String getPageName() {
        return "DebugTools";
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mWeb = view.findViewById(R.id.web);
        View mBackView = view.findViewById(R.id.ib_back);
        addBackListener(mBackView);
        TextView vTitle = view.findViewById(R.id.tv_title);
        vTitle.setText("DEBUG TOOLS");

        setWeb();
        // Loading comes after setWeb, so the client and bridge are in place for the first page.
        loadUrl();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(mBridge);
    }

    @Override
    public boolean onBackPressedSupport() {
        if (mWeb != null) {
            // The page decides first. Only a script result other than true runs the activity's
            // back, and the press is reported as consumed right away.
            mWeb.evaluateJavascript("javascript:onBackPressed()", s -> {
                if (!Boolean.parseBoolean(s)) {
                    _mActivity.onBackPressedSupport();
                }
            });
            return true;
        } else {
            return super.onBackPressedSupport();
        }

    }

    /**
     * Takes effect only after initView has set mWeb. A call made earlier is ignored.
     */
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        if (mWeb != null) {
            mWeb.setWebChromeClient(webChromeClient);
        }
    }
}
