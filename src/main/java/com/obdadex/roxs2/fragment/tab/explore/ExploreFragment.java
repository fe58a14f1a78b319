/*
 * Explore tab page that shows the explore web URL and acts on URLs the base class intercepts by
 * reading their query parameters. getQueryString, onWorkouts, onDrills and resetPage are inherited
 * from BaseWorkoutsFragment, so this class only picks the URL, the layout and what each query key
 * triggers.
 */
package com.obdadex.roxs2.fragment.tab.explore;

import app.api.ApiUrls;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.fragment.MainFragment;
import com.obdadex.roxs2.fragment.base.BaseWorkoutsFragment;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseDetailActivity;

public class ExploreFragment extends BaseWorkoutsFragment implements MainFragment.TabSelectCallback {

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    @Override
    public String getWebUrl() {
        return ApiUrls.EXPLORE_URL;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // This switch is static, so it applies to every WebView in the process, not only this
        // fragment's.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    /**
     * The three keys are checked independently, so a URL carrying several of them fires each
     * matching action in order: session, then video, then exercise_uid. A null or empty value is
     * skipped because TextUtils.isEmpty treats both as empty.
     */
    @Override
    public void onInterceptUrl() {
        String sessionId = getQueryString("session");
        if (!TextUtils.isEmpty(sessionId)) {
            onWorkouts();
        }

        String drillsId = getQueryString("video");
        if (!TextUtils.isEmpty(drillsId)) {
            onDrills();
        }

        String exerciseId = getQueryString("exercise_uid");
        if (!TextUtils.isEmpty(exerciseId)) {
            ExerciseDetailActivity.start(_mActivity, exerciseId);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_explore;
    }

    /**
     * Runs the inherited resetPage each time this tab is selected.
     */
    @Override
    public void onTabSelected() {
        resetPage();
    }
}
