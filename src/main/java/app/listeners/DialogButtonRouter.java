/*
 * Handles PromptDialog button clicks by passing the dialog and the clicked view to the static
 * handler that type selects.
 */
package app.listeners;

import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.remote.RemoteCustomSetupActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.game.shooter.PairRoxsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;

/** Routes a PromptDialog button click to the handler selected by type. */
public final class DialogButtonRouter implements android.view.View.OnClickListener {
    public final int type;
    /**
     * Passed to every handler; for type 2 it is dismissed directly, with state loss allowed.
     */
    public final com.obdadex.roxs2.view.dialog.PromptDialog dialog;

    /**
     * Takes the dialog first and the type second, the reverse of the routers that take type and
     * then target.
     */
    public DialogButtonRouter(com.obdadex.roxs2.view.dialog.PromptDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Types 0 to 5 each have a handler; any other value, negatives included, reaches
        // OtaFragment's no-update bridge.
        switch (type) {
            case 0: MainActivity.dismissGoSettingDialog(dialog, view); return;
            case 1: RemoteCustomSetupActivity.callDismissDialog(dialog, view); return;
            case 2: dialog.dismissAllowingStateLoss(); return; // SequencePlusCustomSetupActivity's delete prompt: cancel only dismisses
            case 3: GameSessionActivity.dismissNeedMoreRoxDialogInternal(dialog, view); return;
            case 4: PairRoxsActivity.dismissDialog(dialog, view); return;
            case 5: BasePresetOwnFragment.dismissSuccessDialog(dialog, view); return;
            default: OtaFragment.promptNoUpdateBridge(dialog, view); return;
        }
    }

}
