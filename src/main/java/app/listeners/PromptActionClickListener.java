/*
 * Handles prompt actions and list row taps. It holds kind and two captured objects, and onClick
 * casts them by kind and forwards the click: it dismisses and confirms, calls an adapter's
 * bleManager with setSubGreen or setHostGreen, or flips a target-practice group's isShowDetail
 * flag. Kinds 0 to 9 have cases, and any other value goes to ProfileFragment.confirmSignOut.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.AddAthleteActivity;
import com.obdadex.roxs2.activity.AddAthleteActivity.AddAthleteConfirmAction;
import com.obdadex.roxs2.activity.game.base.BaseGameActivity;
import com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity;
import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.adapter.ExpandableRoxsAdapter;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.fragment.tab.more.ProfileFragment;
import com.obdadex.roxs2.fragment.user.DeleteAccountFragment;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.view.dialog.CaptchaDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;
import com.obdadex.roxs2.view.dialog.TurnOffAllDialog;

public final class PromptActionClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Typed as Object, so kind alone decides the casts, and a wrong pairing fails with
     * ClassCastException on click.
     */
    public final Object captured0;
    public final Object captured1;

    public PromptActionClickListener(Object captured0, int kind, Object captured1) {
        this.kind = kind;
        this.captured0 = captured0;
        this.captured1 = captured1;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                AddAthleteConfirmAction addAthleteConfirmAction = (AddAthleteConfirmAction) captured0;
                // getClass throws NullPointerException for a null action before the dialog is
                // closed.
                addAthleteConfirmAction.getClass();
                ((PromptDialog) captured1).dismissAllowingStateLoss();
                // The prompt is dismissed before onPromptConfirmed, which gets the activity
                // through the action's outer field. ActionClickListener kind 0 reaches it through
                // parent.outer instead.
                AddAthleteActivity.onPromptConfirmed(addAthleteConfirmAction.outer);
                return;
            case 1:
                ChooseGroupNewActivity.confirmCognicagePrompt((ChooseGroupNewActivity) captured0, (PromptDialog) captured1, v);
                return;
            // Kinds 2 and 3 differ only in the device type: a SubRoxs goes to setSubGreen and a
            // HostRoxs to setHostGreen.
            case 2:
                ((ExpandableRoxsAdapter) captured0).bleManager.setSubGreen((SubRoxs) captured1);
                return;
            case 3:
                ((ExpandableRoxsAdapter) captured0).bleManager.setHostGreen((HostRoxs) captured1);
                return;
            case 4:
                BaseGameActivity.goHomeFeedbackOnDisconnect((BaseGameActivity) captured0, (PromptDialog) captured1, v);
                return;
            case 5:
                GameTargetPracticeActivity.GameTargetPracticeAdapter targetPracticeAdapter = (GameTargetPracticeActivity.GameTargetPracticeAdapter) captured0;
                TargetPracticeGameGroup targetPracticeGameGroup = (TargetPracticeGameGroup) captured1;
                // isShowDetail is inverted first, so notifyDataSetChanged rebinds with the new
                // value; false becomes true on one click and back on the next.
                targetPracticeGameGroup.isShowDetail = !targetPracticeGameGroup.isShowDetail;
                targetPracticeAdapter.notifyDataSetChanged();
                return;
            case 6:
                DeleteAccountFragment.confirmDeleteSuccess((DeleteAccountFragment) captured0, (PromptDialog) captured1, v);
                return;
            case 7:
                CaptchaDialog.onRetryClicked((CaptchaDialog) captured0, (PromptDialog) captured1, v);
                return;
            // For kind 8, the TurnOffAllDialog is handed over, not a PromptDialog.
            case 8:
                ((RoxsMoreMenuDialog) captured0).confirmTurnOffAllAction((TurnOffAllDialog) captured1, v);
                return;
            case 9:
                ((AllRoxsManageFragment) captured0).onPromptButtonClick((PromptDialog) captured1, v);
                return;
            default:
                ProfileFragment.confirmSignOut((ProfileFragment) captured0, (PromptDialog) captured1, v);
                return;
        }
    }

}
