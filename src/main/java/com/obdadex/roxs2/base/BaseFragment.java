/*
 * Fragment base on Fragmentation's SupportFragment that fixes the order of setup hooks and times
 * each page. onCreateView inflates getLayoutResId(), then runs initData, initAdapter, initView and
 * setListener in that order. onViewCreated swallows touches and calls register, which
 * onDestroyView pairs with unRegister, and onActivityCreated calls doAction. On each show it
 * applies ImmersionBar and starts a PageTimeTracker page, and on each hide it finishes the page,
 * unless the simple class name is in BLACKLIST. A MainActivity flag, isFromDisconnectionFeedback,
 * regroups a shown page under "Feedback" and suppresses one finishPage, then the hide clears the
 * flag.
 */
package com.obdadex.roxs2.base;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

import app.stats.PageTimeTracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.activity.MainActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Arrays;
import java.util.List;

import app.log.Logger3;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends SupportFragment implements View.OnTouchListener {

    /**
     * 下列 Fragment 屏蔽事件埋点
     */
    private static final List<String> BLACKLIST = Arrays.asList(
            "MainFragment",
            "CreateFragment",
            "SessionResultsFragment",
            "SessionResultsBeatMeFragment",
            "GuidePageFragment",
            "WalkThroughFragment",
            "StarnetTestFragment",
            "NetworkDiagnosticsFragment", // 网络问题诊断页面
            "PersonalTagsFragment"
    );

    /**
     * Set only by initImmersionBar. A non-null value tells onDestroyView that ImmersionBar must be
     * destroyed for this fragment.
     */
    protected ImmersionBar mImmersionBar;

    /**
     * 沉浸式状态栏配置
     */
    public void initImmersionBar() {
        // Rebuilt on every onSupportVisible while isImmersionBarEnabled returns true, so the bar
        // settings are applied again each time the page comes back into view.
        mImmersionBar = ImmersionBar.with(this);

        mImmersionBar.keyboardMode(SOFT_INPUT_ADJUST_PAN)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        doAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResId(), container, false);
        // These hooks run before onViewCreated, while getView() is still null, so initView must
        // look up child views through the view it is given.
        initData();
        initAdapter();
        initView(view, savedInstanceState);
        setListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 阻止点击穿透
        view.setOnTouchListener(this);
        // Registrations made here should last only as long as the view, because onDestroyView
        // calls unRegister as their counterpart.
        register();
    }

    public abstract int getLayoutResId();

    public void initData() {

    }

    public void initAdapter() {

    }

    public void initView(View view, Bundle savedInstanceState) {

    }

    public void setListener() {

    }

    /**
     * Called from onActivityCreated, after onCreateView and onViewCreated have already built the
     * view and run register.
     */
    public void doAction() {

    }

    public void register() {

    }

    public void unRegister() {

    }

    @Override
    public void onDestroyView() {
        // unRegister runs before the superclass tears the view down, so the view still exists when
        // it is called.
        unRegister();
        if (mImmersionBar != null) {
            ImmersionBar.destroy(this);  // 不调用该方法，如果界面bar发生改变，在不关闭app的情况下，退出此界面再进入将记忆最后一次bar改变的状态
        }
        super.onDestroyView();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (isImmersionBarEnabled()) {
            initImmersionBar();
        }
        // The simple class name serves both as the blacklist key and as the page key sent to
        // PageTimeTracker.
        String simpleName = this.getClass().getSimpleName();
        if (!BLACKLIST.contains(simpleName)) {
            PageTimeTracker.getInstance().startPage(simpleName);
            if (_mActivity instanceof MainActivity) {
                // If MainActivity flagged the switch as coming from disconnection feedback, the
                // page is grouped under "Feedback" instead of its own name. The flag stays set
                // until the next onSupportInvisible.
                if (((MainActivity) _mActivity).isFromDisconnectionFeedback) {
                    Logger3.debug("忽略 Feedback 造成的页面切换");
                    // 重新指定分组
                    PageTimeTracker.getInstance().setPageGroupCode("Feedback");
                } else { // 常规的, 根据当前页面指定分组
                    PageTimeTracker.getInstance().setPageGroupCode(simpleName);
                }
            }
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        String simpleName = this.getClass().getSimpleName();
        if (!BLACKLIST.contains(simpleName)) {
            // Outside MainActivity every non-blacklisted hide finishes the page. Inside
            // MainActivity a set flag suppresses exactly one finishPage and is then reset.
            if (_mActivity instanceof MainActivity) {
                if (((MainActivity) _mActivity).isFromDisconnectionFeedback) {
                    Logger3.debug("忽略 Feedback 造成的页面切换");
                    ((MainActivity) _mActivity).isFromDisconnectionFeedback = false;
                } else {
                    // Subclasses label the finished record by overriding getPageName and
                    // getPageSimpleName.
                    PageTimeTracker.getInstance().finishPage(simpleName, getPageName(), getPageSimpleName());
                }
            } else {
                PageTimeTracker.getInstance().finishPage(simpleName, getPageName(), getPageSimpleName());
            }
        }
    }

    /**
     * Default label reported to finishPage. getPageSimpleName falls back to it unless it is
     * overridden.
     */
    public String getPageName() {
        return "";
    }

    public String getPageSimpleName() {
        return getPageName();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every touch on the root view stops taps from reaching fragments stacked
        // beneath this one.
        return true;
    }

    /**
     * 是否可以实现沉浸式，默认实现，需要实现的在子类中重写
     */
    public boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * 获取全面屏底部导航栏颜色(int类型)
     *
     * @return color
     */
    public int getNavigationBarColor() {
        // Returns a color resource ID, which must be resolved to a color before use.
        return R.color.navigation_bar;
    }

}
