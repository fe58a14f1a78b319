/*
 * Routes a click to a handler chosen by kind, casting target to the type that kind expects. Most
 * kinds call a dialog, fragment or activity handler. Kind 1 toggles a ROXsView5 checkbox unless
 * its listener refuses, and kind 2 posts a fixed byte message for a host device on the EventBus.
 * Every kind outside 0 to 9 treats target as a SubnetIdFragment.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.MasterLimitationFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.SubnetIdFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.model.event.SubControlMsgReceived;
import com.obdadex.roxs2.view.ROXsView5;
import com.obdadex.roxs2.view.dialog.AutoGroupingDialog;
import com.obdadex.roxs2.view.dialog.ConfirmDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;

import org.greenrobot.eventbus.EventBus;
import app.hex.HexUtils;

/**
 * Click listener that forwards to the handler selected by {@code kind}.
 */
public final class SecondaryViewClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SecondaryViewClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ConsoleActivity.onLedConfigClick((ConsoleActivity) target, v); break;
            case 1: {
                ROXsView5 view = (ROXsView5) target;
                // an unchecked item may be vetoed by the listener before toggling
                if (!view.checkBox.isChecked()) {
                    ROXsView5.ItemCheckListener listener = view.listener;
                    if (listener != null && listener.onChecked(view.index)) break;
                }
                // performClick toggles the CheckBox and runs its own click listener, just as a tap
                // would.
                view.checkBox.performClick();
                break;
            }
            case 2: {
                HostRoxs d = (HostRoxs) target;
                // The hex string is turned into bytes and posted with the host's mac, so
                // subscribers to SubControlMsgReceived on the default EventBus receive it.
                EventBus.getDefault().post(new SubControlMsgReceived(d.mac, HexUtils.hexToBytes("040000000000000000000000000000000000000b")));
                break;
            }
            case 3: DevModeFragment.handleDeleteAccountClick((DevModeFragment) target, v); break;
            case 4: OtaFragment.popupRetryBridge((OtaFragment) target, v); break;
            case 5: AutoGroupingDialog.dispatchNegativeClick((AutoGroupingDialog) target, v); break;
            case 6: ((ConfirmDialog) target).dismiss(); break;
            case 7: ((PromptDialog2) target).dismissOnClick(v); break;
            case 8: ((SavePresetsDialog) target).clickCancelAction(v); break;
            case 9: ((MasterLimitationFragment) target).save(); break;
            default: ((SubnetIdFragment) target).resolveConflicts(); break;
        }
    }
}
