/*
 * Lets one object serve as both CountdownView callbacks, forwarding each tick's seconds to
 * GameSessionActivity's ready-countdown handler and the finish event to its set-rest finish step.
 */
package com.obdadex.roxs2.activity.game.session;

import com.obdadex.roxs2.view.CountdownView;

public final class SessionCountdownListener implements CountdownView.CountdownTickCallback, CountdownView.CountdownFinishCallback {
    public final GameSessionActivity activity;

    public SessionCountdownListener(GameSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.finishSetRestInternal();
    }

    @Override
    public void onTick(int seconds) {
        activity.onStartReadyCountdownTick(seconds);
    }
}
