/*
 * Routes a click to a handler chosen by kind, casting target to the type that kind needs. Most
 * kinds forward the target and view to a static or instance handler. Kind 2 posts an
 * RfidMsgReceived event for a host device, and kind 3 closes an athlete picker before telling its
 * listener. Any kind outside 0 to 11 calls send on a DiagnosisFragment.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.ConsoleActivity;
import com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity2;
import com.obdadex.roxs2.activity.game.remote.RemoteCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.base.BaseContentActivity;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.fragment.base.BaseAddRoxsFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.DiagnosisFragment;
import com.obdadex.roxs2.fragment.user.ChangePwdFragment;
import com.obdadex.roxs2.model.event.RfidMsgReceived;
import com.obdadex.roxs2.view.dialog.ChangeGroupDialog;
import com.obdadex.roxs2.view.dialog.OtaFailedDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;
import com.obdadex.roxs2.view.dialog.SetColorDialog;

import org.greenrobot.eventbus.EventBus;
import app.athletes.AthletePickerDialog;

/**
 * Click listener that forwards to the handler selected by {@code kind}.
 */
public final class TertiaryViewClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TertiaryViewClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: ConsoleActivity.onPowerOffClick((ConsoleActivity) target, v); break;
            case 1: OldOtaDialogActivity.onActionClick((OldOtaDialogActivity) target, v); break;
            case 2: {
                HostRoxs d = (HostRoxs) target;
                // The choice rests only on the mac's last two characters: a mac ending in "05"
                // gets the first string, and every other mac gets the second.
                String str = d.mac.endsWith("05")
                        ? "140000003401011812000001000000000000000B"
                        : "140000003401011812000002000000000000000B";
                // The event carries the mac, false and the chosen string, and goes to subscribers
                // of the default EventBus.
                EventBus.getDefault().post(new RfidMsgReceived(d.mac, false, str));
                break;
            }
            case 3: {
                AthletePickerDialog dialog = (AthletePickerDialog) target;
                // Dismissing first means onAddAthlete runs only after the picker is closed.
                dialog.dismiss();
                AthletePickerDialog.PickerCallback cb = dialog.listener;
                // With no listener, the click only dismisses.
                if (cb != null) cb.onAddAthlete();
                break;
            }
            case 4: RemoteCustomSetupActivity.callOnTertiaryClicked((RemoteCustomSetupActivity) target, v); break;
            case 5: BaseContentActivity.handleBackClick((BaseContentActivity) target, v); break;
            // Here target is a PromptDialog2, not the fragment, and the static handler on
            // BaseAddRoxsFragment receives it together with the view.
            case 6: BaseAddRoxsFragment.dismissPopupDialog((PromptDialog2) target, v); break;
            case 7: ChangePwdFragment.handleNextClick((ChangePwdFragment) target, v); break;
            case 8: ChangeGroupDialog.onUngroupClicked((ChangeGroupDialog) target, v); break;
            case 9: ((OtaFailedDialog) target).dismissOnClick(v); break;
            case 10: ((RoxsMoreMenuDialog) target).dismissAction(v); break;
            case 11: SetColorDialog.invokePositiveClick((SetColorDialog) target, v); break;
            default: ((DiagnosisFragment) target).send(); break;
        }
    }
}
