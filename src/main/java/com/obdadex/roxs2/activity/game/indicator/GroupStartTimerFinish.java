/*
 * Runs when a group's start countdown ends. It clears the countdown's prefix text and starts the
 * group unless it has already started. Once the activity reports that every group is in that
 * state, it hides the ready-time view.
 */
package com.obdadex.roxs2.activity.game.indicator;

import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class GroupStartTimerFinish implements CountdownView.OnTimerFinishListener {
    public final GameIndicatorActivity.GroupAdapter adapter;
    public final CountdownView countdownView;
    public final IndicatorGameGroup group;
    public final int position;

    public GroupStartTimerFinish(GameIndicatorActivity.GroupAdapter groupAdapter, CountdownView countdownView, IndicatorGameGroup indicatorGameGroup, int position) {
        this.adapter = groupAdapter;
        this.countdownView = countdownView;
        this.group = indicatorGameGroup;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        GameIndicatorActivity.GroupAdapter groupAdapter = this.adapter;
        this.countdownView.setPrefixText("");
        // The started check keeps a group that began by another path from being started twice.
        if (!this.group.started) {
            GameIndicatorActivity.startGroupAction(groupAdapter.activity, this.group, this.position);
        }
        if (GameIndicatorActivity.isAllGroupOf(groupAdapter.activity)) {
            GameIndicatorActivity.hideReadyTimeView(groupAdapter.activity);
        }
    }
}
