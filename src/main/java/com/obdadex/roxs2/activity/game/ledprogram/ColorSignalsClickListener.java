/*
 * Acts as both the item-click and child-view-click listener for one adapter. It forwards every
 * event to SetColorSignalsActivity's static handlers, with the stored activity added in front of
 * the unchanged adapter, view and position.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class ColorSignalsClickListener implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    public final SetColorSignalsActivity activity;

    public ColorSignalsClickListener(SetColorSignalsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Child-view clicks use initEvent$lambda$32, while row clicks use initEvent$lambda$31.
        SetColorSignalsActivity.initEvent$lambda$32(this.activity, adapter, view, position);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SetColorSignalsActivity.initEvent$lambda$31(this.activity, adapter, view, position);
    }
}
