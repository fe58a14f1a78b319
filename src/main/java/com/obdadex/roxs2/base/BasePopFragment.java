/*
 * Fragment base whose back action pops it off the Fragmentation stack. It cancels its tagged OkGo
 * requests on destroy and hides the soft keyboard whenever it leaves view.
 */
package com.obdadex.roxs2.base;

import android.view.View;

import com.lzy.okgo.OkGo;

/**
 * 基类Fragment
 */
public abstract class BasePopFragment extends BaseFragment {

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
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }

    public void back() {
        pop();
    }

    public void addBackListener(View view) {
        // Unlike BaseContentActivity.addBackListener there is no null check here, so the view must
        // be non-null.
        view.setOnClickListener(v -> back());
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Runs after the superclass has finished its page tracking for this hide.
        hideSoftInput();
    }

}
