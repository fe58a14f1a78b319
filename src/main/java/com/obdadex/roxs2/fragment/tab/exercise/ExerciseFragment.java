/*
 * Exercise tab: loads the exercise list page and, when the base class intercepts a URL, opens
 * ExerciseDetailActivity for that URL's "exercise_uid" query value. Reselecting the tab resets the
 * page.
 */
package com.obdadex.roxs2.fragment.tab.exercise;

import app.api.ApiUrls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWebFragment;

import app.log.Logger3;

public class ExerciseFragment extends BaseWebFragment implements MainFragment.TabSelectCallback {

    public static ExerciseFragment newInstance() {
        return new ExerciseFragment();
    }

    @Override
    public String getWebUrl() {
        return ApiUrls.EXERCISE_URL;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // 关闭调试
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void onInterceptUrl() {
        String exerciseUid = getQueryString("exercise_uid");
        // A missing or empty uid causes no navigation; only a warning is logged.
        if (!TextUtils.isEmpty(exerciseUid)) {
            ExerciseDetailActivity.start(_mActivity, exerciseUid);
            return;
        }

        Logger3.warn("onInterceptUrl: exerciseUid is empty");
    }

    @Override
    public void onTabSelected() {
        // Reselecting the tab returns the web page to its start through the base resetPage.
        resetPage();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_exercise;
    }
}
