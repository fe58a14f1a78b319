/*
 * Lets one object serve as both the NestedScrollView scroll listener and the BaseQuickAdapter
 * item-click listener for the custom setup activity. Every argument is passed unchanged to
 * onScrollChanged or onGroupTagClick, so all real handling lives in the activity.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class CustomSetupScrollItemListener implements NestedScrollView.OnScrollChangeListener, BaseQuickAdapter.OnItemClickListener {

    public final SequencePlusCustomSetupActivity activity;

    public CustomSetupScrollItemListener(SequencePlusCustomSetupActivity customSetupActivity) {
        this.activity = customSetupActivity;
    }

    @Override
    public final void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.activity.onScrollChanged(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        this.activity.onGroupTagClick(baseQuickAdapter, view, position);
    }
}
