/*
 * Routes a click to a handler chosen by kind, casting target to the type each kind expects, so a
 * mismatched pair throws ClassCastException on click. Kind 2 posts a fixed byte message for a host
 * device's mac on the default EventBus. Kinds 7, 8 and above, and negatives do nothing here.
 */
package app.listeners;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.activity.WalkThroughActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.fragment.base.BaseAddRoxsFragment;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.view.dialog.AutoGroupingDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;

import org.greenrobot.eventbus.EventBus;
import app.hex.HexUtils;

/**
 * Click listener that forwards to the handler selected by {@code kind}.
 */
public final class ViewClickRouter2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickRouter2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Kind 8 and above, and negatives, take the default branch (Material's password toggle).
        switch (kind) {
            case 0: ConsoleActivity.onBroadcastClick((ConsoleActivity) target, v); break;
            case 1: WalkThroughActivity.onNextClick((WalkThroughActivity) target, v); break;
            case 2: {
                HostRoxs d = (HostRoxs) target;
                // This hex string differs from the one SecondaryViewClickRouter posts for its kind
                // 2, so the two buttons send different bytes for the same mac.
                EventBus.getDefault().post(new SubControlMsgReceived(d.mac, HexUtils.hexToBytes("050000000000000000000000000000000000000b")));
                break;
            }
            // Target is the PromptDialog2 itself; the static handler on BaseAddRoxsFragment gets
            // it along with the view.
            case 3: BaseAddRoxsFragment.dismissLegacyDialog((PromptDialog2) target, v); break;
            case 4: ((LedTestFragment) target).onResetClick(v); break;
            case 5: AutoGroupingDialog.dispatchPositiveClick((AutoGroupingDialog) target, v); break;
            case 6: ((SavePresetsDialog) target).clickSaveAction(v); break;
            case 7: break; // library internals: the body is in ViewClickRouter2LibraryCopies
            default: break; // library internals: the body is in ViewClickRouter2LibraryCopies
        }
    }
}
