/*
 * Moves a WheelView by a given pixel offset on a timer, easing out: each tick applies a tenth of
 * what remains and posts 1000 to redraw. When at most one pixel remains, or a non-looping wheel
 * would reach an end, the task cancels itself and posts 3000, which leads to the selection
 * callback.
 */
package app.wheel2;

import com.obdadex.roxs2.view.wheel.view.WheelView;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask {

    public final WheelView wheel;
    public final int initialVelocity;
    public int remaining;
    public int step;

    public ScrollTask(final WheelView wheel, final int velocity) {
        super();
        this.wheel = wheel;
        initialVelocity = velocity;
        // Integer.MAX_VALUE marks a task that has not run yet.
        remaining = Integer.MAX_VALUE;
        step = 0;
    }

    @Override
    public final void run() {
        if (remaining == Integer.MAX_VALUE) {
            remaining = initialVelocity;
        }

        // Move a tenth of the remaining offset per tick, at least one pixel
        step = (int) (remaining * 0.1f);

        if (step == 0) {
            // Example: 25 remaining gives a step of 2. Below 10 the product truncates to 0, so a
            // single pixel in the offset's direction is used instead.
            step = (remaining < 0 ? -1 : 1);
        }

        if (Math.abs(remaining) <= 1) {
            wheel.cancelTask();
            wheel.getHandler().sendEmptyMessage(3000);
        } else {
            wheel.setTotalScrollY(wheel.getTotalScrollY() + step);

            if (!wheel.isLoop) {
                final float n = -wheel.getInitPosition() * wheel.getItemHeight();
                final float n2 = (wheel.getItemsCount() - 1 - wheel.getInitPosition()) * wheel.getItemHeight();

                if (wheel.getTotalScrollY() <= n || wheel.getTotalScrollY() >= n2) {
                    wheel.setTotalScrollY(wheel.getTotalScrollY() - step);
                    wheel.cancelTask();
                    wheel.getHandler().sendEmptyMessage(3000);
                    return;
                }
            }

            wheel.getHandler().sendEmptyMessage(1000);
            remaining -= step;
        }
    }

}
