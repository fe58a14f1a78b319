/*
 * One object serves as both a NestedScrollView scroll listener and a BaseQuickAdapter item-click
 * listener for LedProgramCustomSetupActivity. Scroll changes go to updateScrollY and item clicks
 * go to handleGroupTagClick, with every argument passed through unchanged.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class ScrollItemClickListener implements NestedScrollView.OnScrollChangeListener, BaseQuickAdapter.OnItemClickListener {

    public final LedProgramCustomSetupActivity activity;

    public ScrollItemClickListener(LedProgramCustomSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The old offsets are passed along with the new ones, so the activity gets both positions.
        this.activity.updateScrollY(v, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.activity.handleGroupTagClick(adapter, view, position);
    }

}
