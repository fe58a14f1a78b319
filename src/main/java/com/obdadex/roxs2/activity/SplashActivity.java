/*
 * Shows a splash screen whose logo, slogan and text images fade out together over 1.5 seconds,
 * then routes to the guide page, login or welcome screen and finishes. onCreate resets app startup
 * state and the page-time log ahead of base setup. initData clears Glide's caches once whenever
 * the stored cache version is below CURRENT_GLIDE_CACHE_VER. doAction posts a launch report with
 * the device id and start time, unless the intent marks a return from logout. unRegister cancels
 * all three animators and detaches the routing listener first.
 */
package com.obdadex.roxs2.activity;

import com.blankj.utilcode.util.DeviceUtils;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import app.stats.PageTimeLogger;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.App;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.utils.cache.ACache;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.request.PostRequest;

import com.bumptech.glide.Glide;
import app.api.ApiUrls;
import app.log.Logger3;
import app.prefs.PrefsHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends BaseContentActivity {

    /**
     * Compared with the stored "glide_cache_ver"; raising it makes each install with a lower
     * stored value clear its caches once on the next launch.
     */
    public static final int CURRENT_GLIDE_CACHE_VER = 1;

    public static final int DURATION = 1500;
    private ViewPropertyAnimator mAnimator;
    private ViewPropertyAnimator mAnimatorText;
    private ViewPropertyAnimator mAnimatorObdadexText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.initState = 0;
        // Starts a fresh page-time log file stamped with the current millis and empties the
        // in-memory records, before super.onCreate runs the base setup.
        PageTimeLogger.logFile = new File(PageTimeLogger.logDir, "path---" + System.currentTimeMillis() + "---unknown");
        PageTimeLogger.pageTimeRecords.clear();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        // A missing key reads as 0, so a fresh install (0 < 1) also clears the caches and then
        // stores 1.
        int version = PrefsHolder.get("").prefs.getInt("glide_cache_ver", 0);
        Logger3.debug("initData: " + version);
        if (version < CURRENT_GLIDE_CACHE_VER) {
            //删除缓存
            new Thread(SplashActivity::clearGlideCache).start();
            //只清理内存
            Glide.get(App.instance).clearMemory(); // ✅ 清内存缓存
            // Arguments are value then key; writing the version right after starting the thread
            // means the clear is not repeated on later launches, even if the disk clear is still
            // running.
            PrefsHolder.get("").putInt(CURRENT_GLIDE_CACHE_VER, "glide_cache_ver");
        }
    }

    /** Run on a worker thread (also by app.listeners.DeferredTask kind 0). */
    public static void clearGlideCache() {
        // Glide clears its disk cache only off the main thread, hence the worker thread.
        Glide.get(App.instance).clearDiskCache();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView logo = findViewById(R.id.splash_logo_grow_logo);
        ImageView text = findViewById(R.id.splash_logo_grow_slogan);
        ImageView obdadexText = findViewById(R.id.iv_obdadex_text);

        // Only the logo animator carries a listener, so it alone drives navigation; all three
        // share duration and interpolator and so end together.
        mAnimator = logo.animate()
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isShowGuidePage()) {
                            startActivity(new Intent(SplashActivity.this, GuidePageActivity.class));
                        } else {
                            // A null or empty cached token counts as logged out and leads to
                            // LoginActivity.
                            String token = ACache.get().getAsString("token");
                            if (TextUtils.isEmpty(token)) {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            } else {
                                WelcomeActivity.start(SplashActivity.this);
                            }
                        }
                        // Finishing removes the splash from the back stack whichever screen was
                        // opened.
                        finish();
                    }
                });

        mAnimatorText = text.animate()
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new AccelerateInterpolator());

        mAnimatorObdadexText = obdadexText.animate()
                .alpha(0f)
                .setDuration(DURATION)
                .setInterpolator(new AccelerateInterpolator());


    }

    @Override
    public String getPageName() {
        return "Splash Screen 1";
    }

    @Override
    public void doAction() {
        super.doAction();
        // The debug log marks this extra as the entry after logging out; start time is zeroed and
        // no launch report is sent.
        if (getIntent().getBooleanExtra("extra_boolean", false)) {
            App.instance.startTime = 0;
            Logger3.debug("退出登录进入SplashActivity, 不上报数据");
            return;
        }


        Map<String, Object> param = new HashMap<>();
        param.put("dev_uid", DeviceUtils.getUniqueDeviceId());
        // The start time is sent as a decimal string, not a number.
        param.put("ts", Long.toString(App.instance.getStartTime()));
        JSONObject jsonObject = new JSONObject(param);
        // The response is only logged by UploadCallback; failures are left to its base class.
        PostRequest<String> request = new PostRequest<>(ApiUrls.LAUNCH_REPORT);
        request.upJson(jsonObject).execute(new UploadCallback());


    }

    /**
     * The guide shows until "guide_page_skip" is stored true; the default false means a first
     * launch shows it.
     */
    private boolean isShowGuidePage() {
        PrefsHolder prefsHolder = PrefsHolder.get("");
        boolean isSkip = prefsHolder.prefs.getBoolean("guide_page_skip", false);
        return !isSkip;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .transparentNavigationBar()
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    @Override
    public void unRegister() {
        // Android's cancel also fires onAnimationEnd, so the listener is removed first to keep a
        // teardown from navigating and calling finish.
        mAnimator.setListener(null);
        mAnimator.cancel();
        mAnimatorText.cancel();
        mAnimatorObdadexText.cancel();
    }

}
