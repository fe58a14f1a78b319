/*
 * Handles the end of a group's round countdown. It logs the row position and ends that group's
 * round through the activity, then asks the adapter to rebind that row.
 */
package com.obdadex.roxs2.activity.game.indicator;

import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.view.CountdownView;
import app.log.Logger3;

public final class PositionTimerFinishListener implements CountdownView.OnTimerFinishListener {
    public final GameIndicatorActivity.GroupAdapter adapter;
    public final int position;
    public final IndicatorGameGroup group;

    public PositionTimerFinishListener(int position, GameIndicatorActivity.GroupAdapter groupAdapter, IndicatorGameGroup indicatorGameGroup) {
        this.adapter = groupAdapter;
        this.position = position;
        this.group = indicatorGameGroup;
    }

    @Override
    public final void onFinish() {
        GameIndicatorActivity.GroupAdapter groupAdapter = this.adapter;
        int i = this.position;
        Logger3.log("OnTimerFinish position = [" + i + "]");
        GameIndicatorActivity.endRoundByTimer(groupAdapter.activity, this.group);
        // Rebinding after endRoundByTimer lets the row show the ended round.
        groupAdapter.notifyItemChanged(i);
    }
}
