/*
 * A single object that acts as both the item click listener for a BaseQuickAdapter and the scroll
 * listener for a NestedScrollView in BodyControlCustomSetupActivity. Each callback forwards its
 * arguments unchanged to the activity: clicks to onGroupTagSelected and scroll changes to
 * onScrollChanged.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class BodyControlCustomSetupListener implements BaseQuickAdapter.OnItemClickListener, NestedScrollView.OnScrollChangeListener {
    public final BodyControlCustomSetupActivity activity;

    public BodyControlCustomSetupListener(BodyControlCustomSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        activity.onScrollChanged(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        activity.onGroupTagSelected(baseQuickAdapter, view, i);
    }
}
