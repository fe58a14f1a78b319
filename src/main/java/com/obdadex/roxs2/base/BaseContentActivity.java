/*
 * Activity base that cancels this Activity's tagged OkGo requests when it is destroyed. It also
 * lets views trigger a back action, which finishes the Activity unless a subclass overrides back.
 */
package com.obdadex.roxs2.base;

import android.view.View;

import com.lzy.okgo.OkGo;

/**
 * 基类Activity
 */
public abstract class BaseContentActivity extends BaseActivity {

    @Override
    public abstract int getLayoutResId();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels every OkGo request tagged with this Activity, before the superclass teardown
        // runs.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    public void back() {
        finish();
    }

    public void addBackListener(View view) {
        // A null view is ignored and gets no listener.
        if (view != null) {
            view.setOnClickListener(v -> back());
        }
    }

    /** Click bridge for app.listeners.TertiaryViewClickRouter (kind 5). */
    public static void handleBackClick(BaseContentActivity activity, View v) {
        // Calls the instance's back(), so any subclass override of back() applies to routed clicks
        // as well.
        activity.back();
    }

}
