/*
 * Base for the app's screens. On create, it either sends the user home when `App.initState` is -1,
 * or registers in `ActivityStack` and runs a fixed chain of overridable setup hooks. `onStart` and
 * `onStop` move one shared floating view into the current activity's content frame and take it out
 * again. Page visits are timed from `onResume` to `onPause` and logged, except for names in
 * `BLACKLIST`. `GameSessionActivity` is instead timed from create or restart until stop.
 */
package com.obdadex.roxs2.base;

import app.stats.PageTimeLogger;

import floatview.FloatViewManager;

import app.log.Logger3;

import app.util3.ViewUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.game.base.BaseGameActivity;
import com.obdadex.roxs2.model.game.Game;
import com.blankj.utilcode.util.ActivityUtils;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class BaseActivity extends SupportActivity implements StackEntry {
    protected long startTs;
    protected ImmersionBar mImmersionBar;

    /**
     * Matched against the exact simple class name. Listed pages are not timed by `onResume` and
     * `onPause`. `GameSessionActivity` is listed here because the `specialPage` methods time it
     * separately.
     */
    private final static List<String> BLACKLIST = Arrays.asList("ConsoleActivity",
            "LoginActivity","MainActivity", "GameSessionActivity", "SessionAssignResultsActivity",
            "CompetitionIdentifyPlayersActivity","SessionIdentifyPlayersActivity");

    public abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger3.info("onCreate() called with: savedInstanceState = [" + savedInstanceState+getLocalClassName() + "]: " + App.initState);
        // In this branch no layout is set and the activity is not added to `ActivityStack`. It is
        // left without content while the home activity is started.
        if(App.initState==-1){
            restartApp();
        }else {
            init(savedInstanceState);
            specialPageOnCreate();
        }
    }

    /**
     * 跳转页面特定逻辑
     *  - 跳转页面前
     */
    private void specialPageOnCreate(){
        proflit:
        {
            String simpleName = getClass().getSimpleName();
            if("GameSessionActivity".equals(simpleName))
            {
                // Set again in `onRestart`, so each return to the page starts a new timing.
                // `onResume` does not touch it because this page is blacklisted.
                startTs = System.currentTimeMillis();
                Logger3.verbose("PagePath#onCreate#: [" + simpleName + "]");
                break proflit;
            }
        }
    }

    /**
     * 跳转页面特定逻辑
     *  - 返回页面后
     */
    private void specialPageOnDestroy(){
        proflit:
        {
            String simpleName = getClass().getSimpleName();
            if("GameSessionActivity".equals(simpleName))
            {
                //退出时打印
                String pageName = getPageName();
                long end_ts = System.currentTimeMillis();
                // `total_time` is end minus start. For example, a start of 1,000 and an end of
                // 61,000 log 60,000 ms.
                PageTimeLogger.logPageTime(startTs, end_ts, pageName, getPageSimpleName());
                Logger3.error("页面路径#: {\"start_ts\":" + startTs + ",\"end_ts\":" + end_ts + ",\"total_time\":" + (end_ts - startTs) + ",\"simple_name\":\"" + getPageSimpleName() + "\",\"page_name\":\"" + pageName + "\"}");
                break proflit;
            }
        }
    }


    /**
     * The setup hooks run in this order: `initPre`, register in the stack, set the layout, the
     * status bar, then `initData`, `initAdapter`, `initView`, `setListener`, `register` and
     * `doAction`. Views exist from `initData` onward. `register` is paired with `unRegister` in
     * `onDestroy`.
     */
    private void init(Bundle savedInstanceState) {
        initPre();
        ActivityStack.activities.add(this);
        int layoutResID = getLayoutResId();
        setContentView(layoutResID);
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        initData();
        initAdapter();
        initView(savedInstanceState);
        setListener();
        register();
        doAction();
    }

    public void initPre() {

    }

    public void initImmersionBar() {
        //在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    public int getNavigationBarColor() {
        return R.color.black;
    }

    public void initData() {

    }

    public void initAdapter() {

    }

    public void initView(Bundle savedInstanceState) {

    }

    public void setListener() {

    }

    public void register() {

    }

    public void unRegister() {

    }

    public void doAction() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // If a floating view and a content frame both exist and the view sits elsewhere, it is
        // first removed from the recorded container when that is its parent, then added here.
        // Otherwise only this frame, possibly null, is recorded as the container.
        FloatViewManager omgr = FloatViewManager.getInstance();
        FrameLayout c = FloatViewManager.findContentLayout(this);
        if(c != null && omgr.floatView != null){
            if(omgr.floatView.getParent() != c){
                if(omgr.container != null && omgr.floatView.getParent() == omgr.container){
                    omgr.container.removeView(omgr.floatView);
                }
                omgr.container = c;
                c.addView(omgr.floatView);
            }
        }else{
            omgr.container = c;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String simpleName = getClass().getSimpleName();
        if(!BLACKLIST.contains(simpleName)){
            startTs = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        specialPageOnDestroy();
        FloatViewManager omgr = FloatViewManager.getInstance();
        FrameLayout c = FloatViewManager.findContentLayout(this);
        // When the next activity starts before this one stops, its `onStart` has already moved the
        // view and taken over `container`. `removeView` then finds no such child in this frame,
        // and `container` is left alone.
        if(omgr.floatView != null && c != null && omgr.floatView.isAttachedToWindow()){
            c.removeView(omgr.floatView);
        }
        if(omgr.container == c)
            omgr.container = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        String simpleName = getClass().getSimpleName();
        if(!BLACKLIST.contains(simpleName)) {
            long endTs = System.currentTimeMillis();
            String simpleName1 = getClass().getSimpleName();
            // Game screens skip logging while their game session has started.
            if(this instanceof BaseGameActivity) {
                Game mGame = App.instance.game;
                if(mGame != null && mGame.isSessionStart()) return;
            }
            // A null page name skips logging. The default empty name is logged as, for example,
            // "Unnamed – SettingsActivity".
            if(getPageName() == null) return;
            String pageName = !TextUtils.isEmpty(getPageName()) ? getPageName():"Unnamed – "+simpleName1;
            PageTimeLogger.logPageTime(startTs, endTs, pageName, getPageSimpleName());
            String strLog = "页面路径#: {\"start_ts\":" +
                    startTs +
                    ",\"end_ts\":" +
                    endTs +
                    ",\"total_time\":" +
                    (endTs - startTs) +
                    ",\"simple_name\":\"" +
                    getPageSimpleName() +
                    "\",\"page_name\":\"" +
                    pageName + "\"}";
            Logger3.error(strLog);
        }
    }

    private void restartApp() {
        ActivityUtils.startHomeActivity();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        specialPageOnCreate();
    }

    @Override
    public void onDestroy() {
        // Listeners are unregistered before `super.onDestroy` tears the activity down.
        unRegister();
        super.onDestroy();
        // ImmersionBar 3.x releases the activity's bar with the activity's own lifecycle.
        ActivityStack.activities.remove(this);
        // clearViews runs here as well, so it also covers activities destroyed without an
        // explicit finish.
        ViewUtils.clearViews(getWindow().getDecorView());
    }

    @Override
    public void finish() {
        // Views are cleared before `super.finish`, and `onDestroy` clears them again afterwards.
        View decorView = getWindow().getDecorView();
        ViewUtils.clearViews(decorView);
        super.finish();
    }

    public String getPageName() {
        return "";
    }

    /**
     * Defaults to the page name. Subclasses can override it to log a shorter label.
     */
    public String getPageSimpleName() {
        return getPageName();
    }
}
