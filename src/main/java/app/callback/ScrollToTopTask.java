package app.callback;

import android.view.View;

import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;

/**
 * A Runnable posted by the Lights Out+ setup screen. The kind picks the action and the type arg is
 * cast to: 2 scrolls the given view to the top, any other kind lights and reads the given group.
 */
public final class ScrollToTopTask implements Runnable {
    public final LightsOutPlusCustomSetupActivity target;
    public final int kind;
    public final Object arg;

    public ScrollToTopTask(LightsOutPlusCustomSetupActivity target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: LightsOutPlusCustomSetupActivity.dispatchScrollToView(target, (View) arg); break;
            default: LightsOutPlusCustomSetupActivity.dispatchLightAndReadGroup(target, (LightsOutPlusGameGroup) arg); break;
        }
    }
}
