/*
 * Seek bar touch listener that delegates to handleVolumeTouch, so parent views do not intercept
 * the drag.
 */
package com.obdadex.roxs2.activity.game.base;

import android.view.MotionEvent;
import android.view.View;

public final class TouchInterceptListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return BaseVolumeValueActivity.handleVolumeTouch(v, event);
    }
}
