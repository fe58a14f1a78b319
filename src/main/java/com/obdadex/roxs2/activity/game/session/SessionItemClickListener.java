/*
 * Bridges two unrelated callbacks into GameSessionActivity: list child clicks from a
 * BaseQuickAdapter are passed through unchanged, and a CountdownView finish is routed to the
 * rest-end handler.
 */
package com.obdadex.roxs2.activity.game.session;

import android.view.View;

import com.obdadex.roxs2.view.CountdownView;
import com.chad.library.adapter.base.BaseQuickAdapter;

public final class SessionItemClickListener
        implements BaseQuickAdapter.OnItemChildClickListener, CountdownView.CountdownFinishCallback {
    public final GameSessionActivity activity;

    public SessionItemClickListener(GameSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.onRestEndCountdownFinishInternal();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        activity.onItemChildClickInternal(adapter, view, position);
    }
}
