/*
 * Runs when a group's ready countdown ends. It clears the prefix text, starts the group's action
 * unless the group has already started, and hides the shared ready time once isAllGroup reports
 * true.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class CountdownFinishStartAction implements CountdownView.OnTimerFinishListener {
    public final GameBodyControlActivity.GameBodyControlAdapter adapter;
    public final CountdownView countdownView;
    public final BodyControlGameGroup group;
    public final int position;

    public CountdownFinishStartAction(GameBodyControlActivity.GameBodyControlAdapter adapter, CountdownView countdownView, BodyControlGameGroup group, int position) {
        this.adapter = adapter;
        this.countdownView = countdownView;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        countdownView.setPrefixText("");
        // The started check keeps a group from being started twice.
        if (!group.started) {
            adapter.activity.startAction(group, position);
        }
        if (adapter.activity.isAllGroup()) {
            adapter.activity.hideReadyTime();
        }
    }
}
