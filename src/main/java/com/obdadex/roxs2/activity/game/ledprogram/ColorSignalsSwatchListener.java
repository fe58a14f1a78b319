/*
 * Listens for both row and child-view clicks on one adapter and forwards each one, unchanged, to a
 * static handler of SetColorSignalsActivity together with the stored activity.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class ColorSignalsSwatchListener implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    public final SetColorSignalsActivity activity;

    public ColorSignalsSwatchListener(SetColorSignalsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Child-view clicks are handled by initEvent$lambda$35, and row clicks by
        // initEvent$lambda$34.
        SetColorSignalsActivity.initEvent$lambda$35(this.activity, adapter, view, position);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        SetColorSignalsActivity.initEvent$lambda$34(this.activity, adapter, view, position);
    }
}
