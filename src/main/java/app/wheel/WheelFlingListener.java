/*
 * Turns a fling gesture on a WheelView into a repeating FlingTask: the running task is cancelled
 * first, then a new one, seeded with the vertical velocity, runs every 5 ms from now on the view's
 * executor.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.wheel2.FlingTask;

import com.obdadex.roxs2.view.wheel.view.WheelView;

import java.util.concurrent.TimeUnit;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
    public final WheelView view;

    public WheelFlingListener(WheelView wheelView) {
        this.view = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Cancelled first so the new task replaces the previous one held in the view's future
        // field.
        view.cancelFuture();
        WheelView wheelView = this.view;
        wheelView.future = wheelView.executor.scheduleWithFixedDelay(new FlingTask(wheelView, velocityY), 0L, 5L, TimeUnit.MILLISECONDS);
        // Returning true marks the fling as consumed.
        return true;
    }
}
