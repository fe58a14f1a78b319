/*
 * Shows a role-specific web page in a WebView and connects the page's file input to the system
 * photo picker and a square crop. The custom_role argument, read in initData, picks the URL in
 * setWeb; a role with no match leaves the WebView unloaded and unconfigured. When the page asks
 * for a file, onShowFileChooser stores the WebView's callback, the picker hands a Uri to
 * onMediaPicked, cropImage passes it to UCrop, and onActivityResult answers the stored callback
 * with the cropped file or null. Back presses are offered first to the page's onBackPressed
 * script.
 */
package com.obdadex.roxs2.fragment.tab.more;

import app.color.ColorResolver;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import com.blankj.utilcode.util.FileUtils;

import app.api.ApiUrls;


import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import app.task2.TextJoins;
import app.util3.AppPaths;
import app.util3.RoxsUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BasePopFragment;
import com.obdadex.roxs2.model.JSBridge;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;


import java.io.File;

import app.log.Logger3;

public class AthletesFragment extends BasePopFragment {

    private WebView mWeb;
    private JSBridge mBridge;
    private String mCustomRole;
    /**
     * The WebView's pending file-chooser callback. It is held from onShowFileChooser until it is
     * answered with a cropped Uri or null, then cleared so it is answered only once.
     */
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Registered in a field initialiser because the Activity Result API needs registration before
     * the fragment is created. Its lambda forwards the picked Uri, or null, to onMediaPicked.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> onMediaPicked(this, uri));

    /**
     * A null Uri means the picker was dismissed, so the pending web callback is answered with null
     * and the page's file input is released.
     */
    public static void onMediaPicked(AthletesFragment athletesFragment, Uri uri) {
        if (uri != null) {
            athletesFragment.cropImage(uri);
        } else {
            athletesFragment.resetWebSelectImageCallBack();
            Logger3.info("PhotoPicker, No media selected");
        }
    }

    /**
     * Crops to a 1:1 ratio, capped at 500 by 500 pixels, and writes a .jpg in the app temp dir.
     * The name is built from the source name without its extension and the current time in
     * milliseconds, so repeated crops of one image get distinct files. Passing this fragment to
     * start sends the result to this fragment's onActivityResult.
     */
    private void cropImage(Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(1, 1);
        options.withMaxResultSize(500, 500);
        options.setHideBottomControls(true);
        options.setStatusBarColor(ColorResolver.getColor(_mActivity, R.color.crop_status_bar));

        String fileName = FileUtils.getFileNameNoExtension(sourceUri.getLastPathSegment());
        Uri resultUri = Uri.fromFile(new File(AppPaths.getTempDir(),
                TextJoins.newBuilder(fileName, "_").append(System.currentTimeMillis()).append(".jpg").toString()));
        UCrop.of(sourceUri, resultUri)
                .withOptions(options)
                .start(_mActivity, this);
    }

    /**
     * This helper and the next two are what the WebChromeClient in setWeb calls. Each reaches a
     * private member through the instance passed in.
     */
    public static void setFileChooserCallback(AthletesFragment athletesFragment, ValueCallback valueCallback) {
        athletesFragment.mValueCallback = valueCallback;
    }

    public static void resetWebSelectImage(AthletesFragment athletesFragment) {
        athletesFragment.resetWebSelectImageCallBack();
    }

    public static void launchImagePicker(AthletesFragment athletesFragment) {
        athletesFragment.selectImage();
    }

    /**
     * The role is stored under custom_role, and initData reads it back.
     */
    public static AthletesFragment newInstance(String custom_role) {
        Bundle args = new Bundle();
        args.putString("custom_role", custom_role);
        AthletesFragment fragment = new AthletesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Calling onReceiveValue(null) is how a WebView file-chooser request is cancelled. The field
     * is then cleared so a later call does nothing.
     */
    private void resetWebSelectImageCallBack() {
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
            mValueCallback = null;
        }
    }

    /**
     * Limits the system photo picker to images. The result arrives in the mPickMedia lambda.
     */
    private void selectImage() {
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        mPickMedia.launch(request);
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Picks the URL by role: club_athlete, parent, or club_coach and club_admin, which share the
     * staff URL. Each URL goes through replaceTemplateTokens. Any other role leaves model empty
     * and returns before a client, bridge or setting is applied.
     */
    private void setWeb() {
        String model = "";
        switch (mCustomRole) {
            case "club_athlete":
                model = RoxsUtils.replaceTemplateTokens(ApiUrls.CLUB_ATHLETE_URL);
                break;
            case "parent":
                model = RoxsUtils.replaceTemplateTokens(ApiUrls.PARENT_URL);
                break;
            case "club_coach":
            case "club_admin":
                model = RoxsUtils.replaceTemplateTokens(ApiUrls.CLUB_STAFF_URL);
                break;
        }
        if (model.isEmpty()) {
            return;
        }

        mWeb.loadUrl(model);

        // The client receives the resolved URL and uses it to decide same-origin navigation and
        // whether requests go through the cache interceptor.
        mWeb.setWebViewClient(new AthletesWebViewClient(model));

        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                resetWebSelectImage(AthletesFragment.this);

                setFileChooserCallback(AthletesFragment.this, filePathCallback);

                launchImagePicker(AthletesFragment.this);
                return true;
            }
        });

        WebSettings webSettings = mWeb.getSettings();
        // Keeps text at 100% whatever the system font-size setting is.
        webSettings.setTextZoom(100);

        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存

        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(true);//设置可以访问文件

        webSettings.setJavaScriptEnabled(true);//设置支持js

        // Exposed to page scripts as JSBridge. This is the same instance that unRegister removes
        // from EventBus.
        mBridge = new JSBridge(mWeb);
        mWeb.addJavascriptInterface(mBridge, "JSBridge");

        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setAllowFileAccessFromFileURLs(true);

        mWeb.setHorizontalScrollBarEnabled(false);

        mWeb.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void back() {
        if (mWeb != null) {
            mWeb.evaluateJavascript("javascript:onBackPressed()", s -> {
                if (!Boolean.parseBoolean(s)) {
                    AthletesFragment.super.back();
                }
            });
        } else {
            super.back();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Without arguments mCustomRole stays null, and setWeb switches on it.
        if (getArguments() != null) {
            mCustomRole = getArguments().getString("custom_role");
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // setWeb uses mWeb, so this lookup has to come first.
        mWeb = (WebView) view.findViewById(R.id.web);

        setWeb();
    }

    @Override
    public void unRegister() {
        super.unRegister();
        EventBus.getDefault().unregister(mBridge);
    }

    /**
     * Only the UCrop result is handled. On success with an output, the pending callback gets a
     * one-element array. A null output, RESULT_ERROR or a cancel answers it with null. Any other
     * result code leaves the callback pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                if (mValueCallback != null) {
                    mValueCallback.onReceiveValue(new Uri[]{resultUri});
                    mValueCallback = null;
                }
            } else {
                resetWebSelectImageCallBack();
                Logger3.debug("Crop image resultUri is null");
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            resetWebSelectImageCallBack();
            Logger3.error("cropError: ", UCrop.getError(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            resetWebSelectImageCallBack();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (mWeb != null) {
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

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // All four transitions are 0, so the fragment appears and leaves without animation.
        FragmentAnimator fragmentAnimator = new DefaultNoAnimator();
        fragmentAnimator.enter = 0;
        fragmentAnimator.exit = 0;
        fragmentAnimator.popEnter = 0;
        fragmentAnimator.popExit = 0;
        return fragmentAnimator;
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    @Override
    public int getLayoutResId() {
        // This is the same layout ExploreFragment uses. initView expects a WebView with id web in
        // it.
        return R.layout.fragment_explore;
    }
}
