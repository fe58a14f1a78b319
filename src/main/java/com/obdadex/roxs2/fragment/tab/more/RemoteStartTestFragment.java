/*
 * Pop-up screen that shows the remote-start web page in a WebView. The token given to newInstance
 * goes through the fragment arguments, is read in initData, and is used by setWeb, which initView
 * calls once the WebView is found. Back presses are first offered to the page's onBackPressed
 * script, and the normal back runs only when the page does not answer true.
 */
package com.obdadex.roxs2.fragment.tab.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.JSBridge;

import org.greenrobot.eventbus.EventBus;

import app.log.Logger3;

import app.util3.AppPaths;
import app.util3.RoxsUtils;

import app.api.ApiUrls;

@SuppressWarnings("deprecation")
public class RemoteStartTestFragment extends BasePopFragment {

    private String mToken;

    private WebView mWeb;
    private JSBridge mBridge;

    public static RemoteStartTestFragment newInstance(final String token) {
        Bundle args = new Bundle();
        RemoteStartTestFragment fragment = new RemoteStartTestFragment();
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    private void setWeb() {
        // With no token, the template's placeholders are filled by
        // RoxsUtils.replaceTemplateTokens; otherwise [X-User-Agent] and [token] are replaced here,
        // so a template ending "t=[token]" with token "abc" becomes "t=abc".
        String url = TextUtils.isEmpty(mToken) ? RoxsUtils.replaceTemplateTokens(ApiUrls.REMOTE_START_URL) : ApiUrls.REMOTE_START_URL.replace("[X-User-Agent]", AppPaths.getUserAgent()).replace("[token]", mToken);
        mWeb.loadUrl(url);
        mWeb.setWebViewClient(new RemoteStartWebViewClient());
        WebSettings webSet = mWeb.getSettings();
        webSet.setTextZoom(100);
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
        //设置 缓存模式
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSet.setDatabaseEnabled(true);

        webSet.setDomStorageEnabled(true);
        webSet.setAllowFileAccess(true);
        webSet.setJavaScriptEnabled(true);

        // The bridge is exposed to page scripts under the name "JSBridge", and the same object is
        // unregistered from EventBus in unRegister.
        mBridge = new JSBridge(mWeb);
        mWeb.addJavascriptInterface(mBridge, "JSBridge");
        webSet.setMediaPlaybackRequiresUserGesture(false);
        webSet.setLoadsImagesAutomatically(true);
        webSet.setAllowFileAccessFromFileURLs(true);
        mWeb.setHorizontalScrollBarEnabled(false);
        mWeb.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void back() {
        if (mWeb != null) {
            // The script result arrives later as JSON text, and parseBoolean is true only for
            // "true", so a null, missing or false answer falls through to the default back.
            mWeb.evaluateJavascript("javascript:onBackPressed()", value -> {
                if (!Boolean.parseBoolean(value)) {
                    super.back();
                }
            });
        } else {
            super.back();
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void initData() {
        super.initData();
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mToken = arguments.getString("token");
            // Logs only whether a token is present, never its value.
            Logger3.log("token: " + (TextUtils.isEmpty(mToken) ? "empty" : "set"));
        }
    }

    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mWeb = view.findViewById(R.id.web);

        setWeb();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(mBridge);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_remote_start_test;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (mWeb != null) {
            mWeb.evaluateJavascript("javascript:onBackPressed()", value -> {
                if (!Boolean.parseBoolean(value)) {
                    super._mActivity.onBackPressedSupport();
                }
            });
            // Returns true at once because the page's answer comes later; the activity's back is
            // then triggered from the callback.
            return true;
        }
        return super.onBackPressedSupport();
    }
}
