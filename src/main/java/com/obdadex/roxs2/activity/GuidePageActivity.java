/*
 * Intro pager shown on first use, with three GuidePageFragment pages in a ViewPager and a page
 * indicator, in full-screen immersive mode. initData builds the fragments, initAdapter wraps them,
 * and initView attaches the adapter, so these steps must run in that order. When a page reports
 * account creation, nextPage stores the guide_page_skip flag and replaces this screen with
 * LoginActivity.
 */
package com.obdadex.roxs2.activity;

import app.adapter.FragmentListAdapter;

import app.prefs.PrefsHolder;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.fragment.user.GuidePageFragment;
import com.obdadex.roxs2.view.viewpager.ViewPagerIndicator;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

import app.indicator.IndicatorPageListener;

public class GuidePageActivity extends BaseContentActivity {

    public interface OnCreateAccountListener {
        void onCreateAccount();
    }

    /**
     * Parallel arrays: index i of the image array and index i of the title array together make
     * page i. PAGE_COUNT comes from the image array, so the title array needs at least as many
     * entries.
     */
    private static final int[] GUIDE_IMG = new int[]{R.drawable.img_guide_01, R.drawable.img_guide_02, R.drawable.img_guide_03};
    private static final int[] GUIDE_TITLE = new int[]{R.string.user_guide_01, R.string.user_guide_02, R.string.user_guide_03};
    private static final int PAGE_COUNT = GUIDE_IMG.length;

    private ViewPager mViewPager;
    private ViewPagerIndicator mIndicator;

    private ArrayList<Fragment> mFragments;
    private FragmentListAdapter mAdapter;

    /**
     * Passed to every page; any page firing it leaves the guide.
     */
    private final OnCreateAccountListener mOnCreateAccount = new OnCreateAccountListener() {

        @Override
        public void onCreateAccount() {
            nextPage();
        }
    };

    @Override
    public String getPageName() {
        return "First Use Splash Screen";
    }

    @Override
    public void setListener() {
    }

    /**
     * Needs mFragments from initData already filled.
     */
    @Override
    public void initAdapter() {
        mAdapter = new FragmentListAdapter(getSupportFragmentManager(), mFragments);
    }

    @Override
    public void initData() {
        mFragments = new ArrayList<>();
        for (int i = 0; i < PAGE_COUNT; i++) {
            GuidePageFragment fragment = GuidePageFragment.newInstance(i, getString(GUIDE_TITLE[i]), GUIDE_IMG[i], mOnCreateAccount);
            mFragments.add(fragment);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.view_pager);
        mIndicator = findViewById(R.id.indicator);

        mViewPager.setAdapter(mAdapter);
        // The indicator's dot count comes from the adapter, which holds 3 pages here.
        mIndicator.pageCount = mViewPager.getAdapter().getCount();
        mViewPager.addOnPageChangeListener(new IndicatorPageListener(mIndicator));
        ImmersionBar.with(this)
            .fullScreen(true)
            .transparentNavigationBar()
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_guide_page;
    }

    /**
     * Stores the skip flag before starting LoginActivity, and finish removes the guide from the
     * back stack.
     */
    private void nextPage() {
        PrefsHolder.getInstance("").put("guide_page_skip", true);

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
