/*
 * Relays each countdown tick, in milliseconds, to GameCompetitionActivity, with caseIndex deciding
 * which display is fed.
 */
package com.obdadex.roxs2.activity.game.competition;

import com.obdadex.roxs2.view.CountdownView;

public final class CountdownTickHandler implements CountdownView.OnTimerTickListener {

    public final int caseIndex;
    public final GameCompetitionActivity activity;

    public CountdownTickHandler(GameCompetitionActivity gameCompetitionActivity, int i) {
        this.caseIndex = i;
        this.activity = gameCompetitionActivity;
    }

    @Override
    public final void onTick(int milSecond) {
        // Index 0 updates the ready time; any other index updates the rest-time progress.
        switch (this.caseIndex) {
            case 0:
                this.activity.setReadyTime(milSecond);
                return;
            default:
                this.activity.updateRestTimeProgress(milSecond);
                return;
        }
    }
}
