/*
 * Carries the timer tasks' messages back to the thread that created the handler. Code 1000 redraws
 * the wheel and 2000 starts a fling smooth scroll. Code 3000 calls onItemSelected 200 ms later,
 * but only when a selection listener is set; other codes are ignored.
 */
package app.wheel2;

import android.os.Handler;
import android.os.Message;

import com.obdadex.roxs2.view.wheel.view.WheelView;

public final class WheelHandler extends Handler {

    public final WheelView wheel;

    public WheelHandler(final WheelView wheel) {
        this.wheel = wheel;
    }

    @Override
    public final void handleMessage(final Message message) {
        final WheelView wheel = this.wheel;

        switch (message.what) {

            case 1000:
                wheel.invalidate();
                break;

            case 2000:
                wheel.smoothScroll(WheelView.ACTION.FLING);
                break;

            case 3000:
                if (wheel.itemSelectedListener != null || wheel.indexSelectedListener != null) {
                    wheel.postDelayed(wheel::onItemSelected, 200L);
                }
                break;

        }
    }

}
