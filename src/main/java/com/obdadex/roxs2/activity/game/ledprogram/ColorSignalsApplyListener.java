/*
 * Routes item clicks from a BaseQuickAdapter list back into SetColorSignalsActivity by calling one
 * of its static handlers and passing the held activity as the first argument. Two lists can share
 * this one class by using different type values.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

// type 决定转发给哪个处理方法
public final class  ColorSignalsApplyListener implements BaseQuickAdapter.OnItemClickListener {

    public final int type;
    public final SetColorSignalsActivity activity;

    public ColorSignalsApplyListener(SetColorSignalsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Type 0 calls initListener$lambda$18. Every other value, including negatives, falls
        // through to initListener$lambda$17.
        switch (type){
            case 0:
                SetColorSignalsActivity.initListener$lambda$18(this.activity, adapter, view, position);
                break;
            default:
                SetColorSignalsActivity.initListener$lambda$17(this.activity, adapter, view, position);
                break;
        }


    }
}
