/*
 * Forwards a countdown view's finish event to one of GameCompetitionActivity's end handlers,
 * picked by caseIndex.
 */
package com.obdadex.roxs2.activity.game.competition;

import com.obdadex.roxs2.view.CountdownView;

public final class CountdownEndHandler implements CountdownView.OnTimerFinishListener {

    public final int caseIndex;
    public final GameCompetitionActivity activity;

    public CountdownEndHandler(GameCompetitionActivity gameCompetitionActivity, int i) {
        this.caseIndex = i;
        this.activity = gameCompetitionActivity;
    }

    @Override
    public final void onFinish() {
        // Only index 0 calls countdownHandle2; index 1 and every other value run onCountdownEnd.
        switch (this.caseIndex) {
            case 0:
                this.activity.countdownHandle2();
                return;
            case 1:
                this.activity.onCountdownEnd();
                return;
            default:
                this.activity.onCountdownEnd();
                return;
        }
    }
}
