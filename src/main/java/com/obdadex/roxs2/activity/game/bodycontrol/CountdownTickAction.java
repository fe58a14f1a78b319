/*
 * Passes each tick's remaining value, together with the row position fixed at construction, to the
 * activity's setReadyTime.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import com.obdadex.roxs2.view.CountdownView;

public final class CountdownTickAction implements CountdownView.OnTimerTickListener {
    public final GameBodyControlActivity.GameBodyControlAdapter adapter;
    public final int position;

    public CountdownTickAction(GameBodyControlActivity.GameBodyControlAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onTick(int remaining) {
        adapter.activity.setReadyTime(remaining, position);
    }
}
