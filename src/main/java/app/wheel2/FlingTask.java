/*
 * Runs a wheel fling on a timer thread. Each tick shifts the scroll offset by a hundredth of the
 * speed, decays the speed by 20 toward zero and posts 1000 to redraw. At a speed of 20 or less the
 * task cancels itself and posts 2000, which WheelHandler turns into a FLING smooth scroll.
 */
package app.wheel2;

import com.obdadex.roxs2.view.wheel.view.WheelView;

import java.util.TimerTask;

public final class FlingTask extends TimerTask {

    public final WheelView wheel;
    public final float startVelocity;
    public float velocity;

    public FlingTask(final WheelView wheel, final float velocity) {
        super();
        this.wheel = wheel;
        startVelocity = velocity;
        // Integer.MAX_VALUE marks a task that has not run yet.
        this.velocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        // First tick: start from the fling velocity, limited to +/-2000
        if (velocity == Integer.MAX_VALUE) {
            if (Math.abs(startVelocity) > 2000.0f)
                velocity = (startVelocity > 0.0f ? 2000 : -2000);
            else velocity = startVelocity;
        }

        if (!(Math.abs(velocity) >= 0.0f && Math.abs(velocity) <= 20.0f)) {
            // Example: a speed of 2000 subtracts 20 pixels, then 1980 subtracts 19. After 99
            // moving ticks the speed is 20, and the next tick stops.
            final int n = (int) (velocity / 100.0f);
            wheel.setTotalScrollY(wheel.getTotalScrollY() - n);

            if (!wheel.isLoop) {
                float n2 = -wheel.getInitPosition() * wheel.getItemHeight();
                float n3 = (wheel.getItemsCount() - 1 - wheel.getInitPosition()) * wheel.getItemHeight();

                // Near either end, the limit is moved to the offset before this tick's step.
                if (wheel.getTotalScrollY() - wheel.getItemHeight() * 0.25 < n2) {
                    n2 = wheel.getTotalScrollY() + n;
                } else if (wheel.getTotalScrollY() + wheel.getItemHeight() * 0.25 > n3) {
                    n3 = wheel.getTotalScrollY() + n;
                }

                // Bounce back once the first or last item is passed
                if (wheel.getTotalScrollY() <= n2) {
                    // After the decay below, this leaves a speed of 20 or -20, so the next tick
                    // ends the fling.
                    velocity = 40.0f;
                    wheel.setTotalScrollY((int) n2);
                } else if (wheel.getTotalScrollY() >= n3) {
                    wheel.setTotalScrollY((int) n3);
                    velocity = -40.0f;
                }
            }

            if (velocity < 0.0f) {
                velocity += 20.0f;
            } else {
                velocity -= 20.0f;
            }

            wheel.getHandler().sendEmptyMessage(1000);
        } else {
            wheel.cancelTask();
            wheel.getHandler().sendEmptyMessage(2000);
        }
    }

}
