/*
 * Runs when a group's ready countdown ends. It clears the countdown's prefix text and starts the
 * group through the activity if it has not started yet. It hides the ready time once the activity
 * reports all groups.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class RoundFinishListener implements CountdownView.OnTimerFinishListener {
    public final GameTargetPracticeActivity.GameTargetPracticeAdapter owner;
    public final CountdownView countdown;
    public final TargetPracticeGameGroup group;
    public final int groupIndex;

    public RoundFinishListener(GameTargetPracticeActivity.GameTargetPracticeAdapter owner, CountdownView countdown, TargetPracticeGameGroup group, int groupIndex) {
        this.owner = owner;
        this.countdown = countdown;
        this.group = group;
        this.groupIndex = groupIndex;
    }

    @Override
    public final void onFinish() {
        GameTargetPracticeActivity.GameTargetPracticeAdapter owner = this.owner;
        this.countdown.setPrefixText("");
        // The started flag keeps a group that is already running from being started a second time.
        if (!this.group.started) {
            owner.activity.startAction(this.group, this.groupIndex);
        }
        if (owner.activity.isAllGroup()) {
            owner.activity.hideReadyTime();
        }
    }
}
