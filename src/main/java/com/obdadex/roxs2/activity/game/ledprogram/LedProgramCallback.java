/*
 * Forwards each countdown tick, together with the stored index, to setReadyTime on the owning
 * group adapter's activity.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import com.obdadex.roxs2.view.CountdownView;

// 同一个类实现三种回调，owner 的类型随所用的回调而定
// The OTA permission and side-sheet kinds are in LedProgramCallbackLibraryCopies.
public final class LedProgramCallback implements CountdownView.OnTimerTickListener {

    public final Object owner;
    public final int index;

    public LedProgramCallback(int id, Object activity) {
        owner = activity;
        index = id;
    }

    /**
     * Here owner must be a GroupAdapter, because any other owner makes the cast throw.
     */
    @Override
    public void onTick(int tick) {
        ((GameLedProgramActivity.GroupAdapter) owner).activity.setReadyTime(tick, index);
    }
}
