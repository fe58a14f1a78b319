package com.obdadex.roxs2.fragment.user;

import app.api.ApiUrls;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import app.util3.RoxsUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.JSBridge;

import org.greenrobot.eventbus.EventBus;

public class ActivityDashboardFragment extends BasePopFragment {

    private WebView mWeb;
    private JSBridge mBridge;
    private ImageView mImgBack;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mImgBack = view.findViewById(R.id.img_back);
        mWeb = view.findViewById(R.id.web);

        setWeb();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(mBridge);
    }

    private void setWeb() {
        String url = RoxsUtils.replaceTemplateTokens(ApiUrls.ACTIVITY_URL);

        mWeb.loadUrl(url);
        mWeb.setWebViewClient(new DashboardWebClient());

        WebSettings settings = mWeb.getSettings();
        //Keep text at 100% zoom
        settings.setTextZoom(100);

        //Auto adaptation
        //Set wide viewport media mode
        settings.setUseWideViewPort(true);
        //Load pages in overview mode
        settings.setLoadWithOverviewMode(true);
        //Cache mode
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //Enable database storage API
        settings.setDatabaseEnabled(true);
        //Enable DOM storage API
        settings.setDomStorageEnabled(true);
        //Enable file access within WebView
        settings.setAllowFileAccess(true);

        settings.setJavaScriptEnabled(true);

        //Bridge interface, name is JSBridge
        mBridge = new JSBridge();
        mWeb.addJavascriptInterface(mBridge, "JSBridge");
        //Allow media playback without a user gesture
        settings.setMediaPlaybackRequiresUserGesture(false);
        //Load images
        settings.setLoadsImagesAutomatically(true);

        //Do not let file:// URLs access other file resources
        settings.setAllowFileAccessFromFileURLs(false);

        //Disable horizontal scroll bar
        mWeb.setHorizontalScrollBarEnabled(false);
        //Disable vertical scroll bar
        mWeb.setVerticalScrollBarEnabled(false);
    }

    @Override
    public String getPageName() {
        return "Activity";
    }

    @Override
    public void setListener() {
        super.setListener();

        super.addBackListener(mImgBack);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_activity_dashboard;
    }

    public static ActivityDashboardFragment newInstance() {
        return new ActivityDashboardFragment();
    }
}
