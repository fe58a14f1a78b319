/*
 * Sends item clicks from a BaseQuickAdapter list to one of two static handlers on
 * SetColorSignalsActivity, together with the held activity. The type chosen at construction fixes
 * which handler every click reaches.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

// type 决定转发给哪个处理方法
public final class ColorSignalsSelectListener implements BaseQuickAdapter.OnItemClickListener {

    public final int type;
    public final SetColorSignalsActivity activity;

    public ColorSignalsSelectListener(SetColorSignalsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only type 0 selects initEvent$lambda$28. Any other type, whatever its value, selects
        // initEvent$lambda$25.
        switch (type){
            case 0:
                SetColorSignalsActivity.initEvent$lambda$28(this.activity, adapter, view, position);
                break;
            default:
                SetColorSignalsActivity.initEvent$lambda$25(this.activity, adapter, view, position);
                break;
        }


    }
}
