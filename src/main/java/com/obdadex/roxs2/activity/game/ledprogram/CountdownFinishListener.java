/*
 * Handles the end of a group's ready countdown in the LED program game. It clears the countdown
 * view's prefix text, starts the group at its position unless it has already started, and hides
 * the ready time once the activity's isAllGroup check returns true.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class CountdownFinishListener implements CountdownView.OnTimerFinishListener {

    public final GameLedProgramActivity.GroupAdapter activity;
    public final CountdownView countdownView;
    public final LedProgramGameGroup group;
    public final int position;


    public CountdownFinishListener(GameLedProgramActivity.GroupAdapter activity, CountdownView countdownView, LedProgramGameGroup group, int position) {
        this.activity = activity;
        this.countdownView = countdownView;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        // The prefix is cleared first and without any condition, so the view drops it even when
        // the group had already started.
        countdownView.setPrefixText("");
        GameLedProgramActivity gameActivity = this.activity.activity;
        // Skips groups that already started. The all-started check still runs every time, so the
        // last group to finish hides the ready time.
        if (!group.started) {
            gameActivity.startAction(group, position);
        }
        if (gameActivity.isAllGroup()) {
            gameActivity.hideReadyTime();
        }
    }
}
