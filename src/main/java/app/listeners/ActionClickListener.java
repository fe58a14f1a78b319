/*
 * Forwards clicks from many prompt and list buttons to the right screen, adapter or dialog. The
 * constructor stores an int kind and two captured objects, and onClick switches on kind to cast
 * those objects and hand the click on. Several branches dismiss a PromptDialog, send a call
 * through an adapter's bleManager, or flip a game group's isShowChart flag and refresh its
 * adapter. No state is shared between instances, so each listener's behaviour is fixed when it is
 * built.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.AddAthleteActivity;
import com.obdadex.roxs2.activity.AddAthleteActivity.AthleteActions.AddAthleteRemoveAction;
import com.obdadex.roxs2.activity.game.base.BaseGameActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.GameLightsOutPlusActivity;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;

import com.obdadex.roxs2.adapter.ExpandableRoxsAdapter;
import com.obdadex.roxs2.ble.model.HostRoxs;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.fragment.game.session.SessionAssignResultsFragment;
import com.obdadex.roxs2.fragment.product.AllRoxsManageFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.model.db.ProductRoxsItem;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.view.dialog.PromptDialog;
import com.obdadex.roxs2.view.dialog.RoxsMoreMenuDialog;
import com.obdadex.roxs2.view.dialog.TurnOffAllDialog;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. Values 0 through 10 each have their own case, and any other
     * value takes the default AllRoxsManageFragment branch.
     */
    public final int kind;
    /**
     * The runtime types of captured0 and captured1 must match what the chosen kind casts them to.
     * A mismatch throws ClassCastException on the first click, not at construction.
     */
    public final Object captured0;
    public final Object captured1;

    public ActionClickListener(Object captured0, int kind, Object captured1) {
        this.kind = kind;
        this.captured0 = captured0;
        this.captured1 = captured1;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                AddAthleteRemoveAction addAthleteRemoveAction = (AddAthleteRemoveAction) captured0;
                // getClass is called only for its effect of throwing NullPointerException when the
                // captured action is null, before the dialog is touched.
                addAthleteRemoveAction.getClass();
                ((PromptDialog) captured1).dismissAllowingStateLoss();
                // The prompt is dismissed first, then the activity reached through parent.outer
                // gets onPromptConfirmed.
                AddAthleteActivity.onPromptConfirmed(addAthleteRemoveAction.parent.outer);
                return;
            case 1:
                ((ExpandableRoxsAdapter) captured0).bleManager.stopSub((SubRoxs) captured1);
                return;
            case 2:
                ((ExpandableRoxsAdapter) captured0).bleManager.sendHostModeOff((HostRoxs) captured1);
                return;
            case 3:
                BaseGameActivity.goHomeOnDisconnect((BaseGameActivity) captured0, (PromptDialog) captured1, v);
                return;
            case 4:
                GameLightsOutPlusActivity.GroupAdapter lightsOutChartToggler = (GameLightsOutPlusActivity.GroupAdapter) captured0;
                lightsOutChartToggler.getClass();
                LightsOutPlusGameGroup lightsOutPlusGameGroup = (LightsOutPlusGameGroup) captured1;
                // The flag is inverted before notifyDataSetChanged, so the rebind reads the new
                // value; a group with isShowChart false becomes true, and a second click turns it
                // back.
                lightsOutPlusGameGroup.isShowChart = !lightsOutPlusGameGroup.isShowChart;
                lightsOutChartToggler.notifyDataSetChanged();
                return;
            case 5:
                GameOpenReact3Activity.GroupAdapter openReact3ChartToggler = (GameOpenReact3Activity.GroupAdapter) captured0;
                openReact3ChartToggler.getClass();
                OpenReact3GameGroup openReact3GameGroup = (OpenReact3GameGroup) captured1;
                // The same toggle as kind 4, applied to an OpenReact3 group and its adapter.
                openReact3GameGroup.isShowChart = !openReact3GameGroup.isShowChart;
                openReact3ChartToggler.notifyDataSetChanged();
                return;
            case 6:
                OtaFragment.popupMlvUpdatableBridge((OtaFragment) captured0, (PromptDialog) captured1, v);
                return;
            case 7:
                // Only the item's mac is passed on, not the ProductRoxsItem itself.
                OtaFragment.promptPowerOffAction((OtaFragment) captured0, ((ProductRoxsItem) captured1).mac);
                return;
            case 8:
                ((RoxsMoreMenuDialog) captured0).cancelTurnOffAllAction((TurnOffAllDialog) captured1, v);
                return;
            // Sets the battery model on the menu dialog with the literal as written, then closes
            // the prompt.
            case 9:
                ((RoxsMoreMenuDialog) captured0).setBatteryModel("0B");
                ((PromptDialog) captured1).dismissAllowingStateLoss();
                return;
            case 10:
                ((SessionAssignResultsFragment) captured0).dismissPromptDialog((PromptDialog) captured1, v);
                return;
            default:
                ((AllRoxsManageFragment) captured0).onPromptDialogClick((PromptDialog) captured1, v);
                return;
        }
    }

}
