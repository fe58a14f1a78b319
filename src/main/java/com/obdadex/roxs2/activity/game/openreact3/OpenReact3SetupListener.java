/*
 * Lets one object serve as both the scroll listener and the list item click listener for the
 * open-react setup screen, passing every callback's arguments unchanged to the activity methods.
 */
package com.obdadex.roxs2.activity.game.openreact3;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public final class OpenReact3SetupListener implements NestedScrollView.OnScrollChangeListener, BaseQuickAdapter.OnItemClickListener {

    public final OpenReact3CustomSetupActivity activity;

    public OpenReact3SetupListener(OpenReact3CustomSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Forwards all four scroll offsets so the activity can compare the old and new positions
        // itself.
        activity.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Passes the clicked adapter, view and position straight to the activity's item handler.
        activity.onRoxItemClick(adapter, view, position);
    }
}
