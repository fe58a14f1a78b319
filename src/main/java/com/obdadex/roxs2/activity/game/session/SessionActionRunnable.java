/*
 * Dispatches a deferred action back to GameSessionActivity by an integer kind: kind 0 measures the
 * play button, and every other kind runs the activity's mAutoRefresh runnable.
 */
package com.obdadex.roxs2.activity.game.session;

public final class SessionActionRunnable implements Runnable {
    public final int kind;
    public final GameSessionActivity activity;

    public SessionActionRunnable(GameSessionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                activity.measurePlayButtonInternal();
                return;
            default:
                activity.mAutoRefresh.run();
                return;
        }
    }
}
