/*
 * Passes both row clicks and child-view clicks from one BaseQuickAdapter on to static handlers in
 * SetColorSignalsActivity. The stored activity is given as the first argument and nothing else is
 * changed.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class ColorSignalsPickListener implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    public final SetColorSignalsActivity activity;

    public ColorSignalsPickListener(SetColorSignalsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The child-view path calls initEvent$lambda$22, and the row path calls
        // initEvent$lambda$21.
        SetColorSignalsActivity.initEvent$lambda$22(this.activity, adapter, view, position);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SetColorSignalsActivity.initEvent$lambda$21(this.activity, adapter, view, position);
    }
}
