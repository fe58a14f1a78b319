package com.obdadex.roxs2.fragment.base;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.JSBridge;

import app.log.Logger3;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseWebFragment extends BasePopFragment {
    /**
     * Prefix that marks in-app router links rather than pages.
     */
    public static final String WEB_ROUTER = "roxs://router";
    private boolean mResetPage;
    private Uri mUri;
    private Uri mHomeUri;
    private WebView mWeb;
    private JSBridge mBridge;
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(webResourceRequest);
        }

        // Returning true in every branch means WebView never navigates by itself, so same-origin
        // links are loaded explicitly. ActivityNotFoundException is caught and logged, so a link
        // no app can open simply does nothing.
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            if (str.startsWith(WEB_ROUTER)) {
                Logger3.info("拦截 Url: " + str);
                mUri = Uri.parse(str);
                onInterceptUrl();
            } else if (isSameOrigin(str)) {
                webView.loadUrl(str);
            } else {
                try {
                    _mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                } catch (ActivityNotFoundException e) {
                    Logger3.info("No activity for Url: " + str);
                }
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            return WebViewCacheInterceptorInst.getInstance().interceptRequest(str);
        }
    };

    /**
     * Compares only scheme and host, ignoring port and path. Returns false until loadUrl has set
     * mHomeUri, so before then every non-router link opens externally.
     */
    private boolean isSameOrigin(String url) {
        Uri target = Uri.parse(url);
        return mHomeUri != null
                && TextUtils.equals(target.getScheme(), mHomeUri.getScheme())
                && TextUtils.equals(target.getHost(), mHomeUri.getHost());
    }

    /**
     * The home URI is taken from the token-replaced URL, so origin checks match the page actually
     * loaded.
     */
    private void loadUrl() {
        String str = getWebUrl();
        String replaceTemplateTokens = RoxsUtils.replaceTemplateTokens(str);
        mHomeUri = Uri.parse(replaceTemplateTokens);
        mWeb.loadUrl(replaceTemplateTokens);
        Logger3.info("loadUrl() called with: [webUrl] = [" + replaceTemplateTokens + "]");
    }

    /**
     * The bridge receives the WebView only when enableEvaluateJavascript returns true. Page
     * scripts reach it as the JSBridge object.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWeb() {
        WebSettings settings = mWeb.getSettings();
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        if (enableEvaluateJavascript()) {
            mBridge = new JSBridge(mWeb);
        } else {
            mBridge = new JSBridge();
        }
        mWeb.addJavascriptInterface(mBridge, "JSBridge");
        mWeb.setHorizontalScrollBarEnabled(false);
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setWebViewClient(webViewClient);
    }

    /**
     * For a query with count=3, getQueryInteger("count") returns 3. It returns 0 when no URL has
     * been intercepted or the value is absent or empty. Non-numeric text throws
     * NumberFormatException.
     */
    public int getQueryInteger(String key) {
        if (mUri != null) {
            String str = mUri.getQueryParameter(key);
            if (!TextUtils.isEmpty(str)) {
                return Integer.parseInt(str);
            }
        }
        return 0;
    }

    /**
     * Null until a router URL has been intercepted, or when the key is absent.
     */
    public String getQueryString(String key) {
        return mUri == null ? null : mUri.getQueryParameter(key);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mWeb = view.findViewById(R.id.web_view);
        setWeb();
        loadUrl();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(mBridge);
    }

    /**
     * Returns true at once and decides later, asynchronously. A result that parses as true means
     * the page handled the press. Anything else, including "null" when the page has no such
     * function, passes the press to the activity.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (mWeb != null) {
            mWeb.evaluateJavascript("javascript:onBackPressed()",
                    value -> {
                        if (!Boolean.parseBoolean(value)) {
                            _mActivity.onBackPressedSupport();
                        }
                    });
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Logger3.trace("onSupportVisible() called with: [] = [" + getClass().getSimpleName() + "]");
        // The flag is set on the first visibility and stays true afterwards.
        if (!mResetPage) {
            mResetPage = true;
        }
    }

    /**
     * Calls the page's resetPage script. Does nothing before initView has found the WebView.
     */
    public void resetPage() {
        Logger3.info("resetPage() called with: [mWeb != null] = [" + (mWeb != null) + "," + getClass().getSimpleName() + "]");
        if (mWeb != null) {
            mWeb.loadUrl("javascript:resetPage()");
        }
    }

    /**
     * The client is dropped if the WebView does not exist yet.
     */
    public void setWebChromeClient(WebChromeClient client) {
        if (mWeb != null) {
            mWeb.setWebChromeClient(client);
        }
    }

    /**
     * Defaults to false. Subclasses return true to give JSBridge the WebView.
     */
    public boolean enableEvaluateJavascript() {
        return false;
    }

    @Override
    public abstract int getLayoutResId();

    public abstract String getWebUrl();

    public abstract void onInterceptUrl();
}
