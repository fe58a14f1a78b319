/*
 * Receives the setup screen's scroll and list-child-click callbacks and passes each event's
 * arguments unchanged to the held activity, whose trackScrollY and onItemChildClick do the work.
 */
package com.obdadex.roxs2.activity.game.indicator;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class IndicatorSetupListener implements NestedScrollView.OnScrollChangeListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Every forwarded event goes here, so it must be non-null before any callback fires.
     */
    public final IndicatorCustomSetupActivity activity;

    public IndicatorSetupListener(IndicatorCustomSetupActivity indicatorCustomSetupActivity) {
        this.activity = indicatorCustomSetupActivity;
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.activity.trackScrollY(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        this.activity.onItemChildClick(baseQuickAdapter, view, position);
    }
}
