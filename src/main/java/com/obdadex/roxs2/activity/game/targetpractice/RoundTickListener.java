/*
 * Passes each tick of a ready countdown to the activity with the round index fixed at
 * construction, so the activity updates that round's ready time.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import com.obdadex.roxs2.view.CountdownView;

public final class RoundTickListener implements CountdownView.OnTimerTickListener {
    public final GameTargetPracticeActivity.GameTargetPracticeAdapter owner;
    public final int roundIndex;

    public RoundTickListener(GameTargetPracticeActivity.GameTargetPracticeAdapter owner, int roundIndex) {
        this.owner = owner;
        this.roundIndex = roundIndex;
    }

    @Override
    public final void onTick(int remainingSeconds) {
        this.owner.activity.setReadyTime(remainingSeconds, this.roundIndex);
    }
}
