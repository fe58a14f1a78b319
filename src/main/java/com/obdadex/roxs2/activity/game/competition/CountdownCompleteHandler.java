/*
 * Forwards a countdown view's finish event to GameCompetitionActivity, with caseIndex choosing
 * which callback runs.
 */
package com.obdadex.roxs2.activity.game.competition;

import com.obdadex.roxs2.view.CountdownView;

public final class CountdownCompleteHandler implements CountdownView.OnTimerFinishListener {

    public final int caseIndex;
    public final GameCompetitionActivity activity;

    public CountdownCompleteHandler(GameCompetitionActivity gameCompetitionActivity, int i) {
        this.caseIndex = i;
        this.activity = gameCompetitionActivity;
    }

    @Override
    public final void onFinish() {
        // Case 0 ends the start timer; any other index is treated as the rest countdown.
        switch (this.caseIndex) {
            case 0:
                this.activity.onStartTimerFinished();
                return;
            default:
                this.activity.onRestCountdownFinished();
                return;
        }
    }
}
