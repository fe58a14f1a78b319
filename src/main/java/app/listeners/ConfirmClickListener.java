/*
 * Handles prompt confirm buttons and a few list actions. It captures kind plus two objects, and on
 * click it casts them by kind and forwards the click to the owning activity, fragment, adapter or
 * dialog. Kinds 0 through 8 each have a case, and anything else reaches SetupFragment. Kinds 3 and
 * 4 do their work inline instead of delegating.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity;
import com.obdadex.roxs2.activity.game.indicator.GameIndicatorActivity.GroupAdapter;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.activity.video.VideoDownloadActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.fragment.tab.exercise.ExerciseParamsFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.ResetRoxsFragment;
import com.obdadex.roxs2.fragment.tab.setup.SetupFragment;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.PromptDialog2;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;

public final class ConfirmClickListener implements View.OnClickListener {

    /**
     * Fixed at construction. It decides how captured0 and captured1 are cast, so it must be paired
     * with matching objects.
     */
    public final int kind;
    public final Object captured0;
    public final Object captured1;

    public ConfirmClickListener(Object captured0, int kind, Object captured1) {
        this.kind = kind;
        this.captured0 = captured0;
        this.captured1 = captured1;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onPopupPositiveClick((AssignResultsActivity) captured0, (PromptDialog) captured1, v);
                return;
            case 1:
                MainActivity.retryPermissionRequest((MainActivity) captured0, (PromptDialog) captured1, v);
                return;
            case 2:
                OldOtaDialogActivity.onPromptActionClick((OldOtaDialogActivity) captured0, (PromptDialog) captured1, v);
                return;
            case 3:
                // VideoDownloadActivity's timeout prompt: OK waits another round of the countdown.
                ((PromptDialog) captured1).dismissAllowingStateLoss();
                ((VideoDownloadActivity) captured0).isShowDialog = false;
                ((VideoDownloadActivity) captured0).startCountdown();
                return;
            case 4:
                GroupAdapter indicatorChartToggler = (GroupAdapter) captured0;
                // getClass only throws NullPointerException for a null adapter, before the group
                // is touched.
                indicatorChartToggler.getClass();
                IndicatorGameGroup indicatorGameGroup = (IndicatorGameGroup) captured1;
                // The flag is inverted before notifyDataSetChanged so the refresh reads the new
                // state; a true flag becomes false, and the next click restores it.
                indicatorGameGroup.isShowChart = !indicatorGameGroup.isShowChart;
                indicatorChartToggler.notifyDataSetChanged();
                return;
            case 5:
                ((ExerciseParamsFragment) captured0).onPromptConfirmed((PromptDialog) captured1, v);
                return;
            case 6:
                ResetRoxsFragment.handlePromptClick((ResetRoxsFragment) captured0, (PromptDialog) captured1, v);
                return;
            // Kind 7 takes a PromptDialog2, not a PromptDialog.
            case 7:
                ((RoxsMoreMenuDialog) captured0).dismissCalibrateAction((PromptDialog2) captured1, v);
                return;
            // Unlike the other prompt kinds, this passes a SubRoxs and no dialog or view.
            case 8:
                ((AllRoxsManageFragment) captured0).popupMoreDialog((SubRoxs) captured1);
                return;
            default:
                ((SetupFragment) captured0).applyCancelTurnOff((PromptDialog) captured1, v);
                return;
        }
    }

}
