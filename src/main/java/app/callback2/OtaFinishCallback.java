package app.callback2;

import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;

/**
 * Selector 0 sends the finish code to OldOtaDialogActivity, and every other value sends it to
 * OtaFragment.
 */
public final class OtaFinishCallback implements app.response.IntCallbackAlt {
    public final int selector;
    public OtaFinishCallback(int i) { this.selector = i; }
    @Override public final void accept(int code) {
        switch (selector) {
            case 0: OldOtaDialogActivity.onOtaFinish(code); break;
            default: OtaFragment.onOtaFinish(code); break;
        }
    }
}
