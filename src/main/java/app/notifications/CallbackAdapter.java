/*
 * Routes callbacks from dialogs, list adapters, setup views, countdowns, launchers and Play
 * services tasks to the screen that owns them, using one class that implements all of those
 * listener interfaces. Each instance holds a kind code and a target, and each callback casts the
 * target to the type its branch expects before forwarding. Callbacks with several possible
 * receivers switch on kind, and the default branch catches every other code. The creator must pair
 * each kind with a target of the matching type, or the cast throws ClassCastException when the
 * callback fires.
 */
package app.notifications;

import app.athletes.AthletePickerDialog2;
import app.athletes.SelectAthletesDialog;
import app.brightness.SequenceLauncher;
import app.picker.ItemPickerDialog;
import data.SignalParser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.os.Bundle;
import android.view.View;

import com.obdadex.roxs2.activity.AddAthleteActivity;
import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity;
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity;
import com.obdadex.roxs2.activity.game.ledprogram.SetColorSignalsActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.activity.game.remote.GameRemoteActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.game.session.SessionIdentifyPlayersActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.fragment.game.indicator.IndicatorResultDetailFragment;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusPresetOwnFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.model.club.ClubClasses;
import com.obdadex.roxs2.model.preset.PresetInfo;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.obdadex.roxs2.view.dialog.WheelPickerDialog;
import com.obdadex.roxs2.view.setup.SetupGoalTimeTapsRightsWrongsView;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public final class CallbackAdapter implements WheelPickerDialog.OnItemChosenListener, SavePresetsDialog.OnPresetSaveListener, BaseQuickAdapter.OnItemClickListener, ItemPickerDialog.IndexSelectListener, BaseQuickAdapter.OnItemChildClickListener, SetupTapSensitivityView.ChangeListener, CountdownView.CountdownTickCallback, SetupGoalTimeTapsRightsWrongsView.TimeChangeListener, CountdownView.CountdownFinishCallback, SequenceLauncher.ActionListener, OnCompleteListener {
    /**
     * Branch selector read by the switch statements, which test 2, 5, 7, 8, 9, 10, 12, 13, 14, 16
     * and 21. Callbacks without a switch ignore it.
     */
    public final int kind;
    /**
     * Receiver of every forwarded call. It is cast anew in each callback, so its runtime type must
     * match the branch that kind picks.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores kind: a finished countdown always stops the game on a GameRemoteActivity target.
     */
    @Override
    public void onFinish() {
        GameRemoteActivity.callStopGameNormally((GameRemoteActivity) this.target);
    }

    @Override
    public void onItemChosen(String str) {
        AddAthleteActivity.onItemChosen((AddAthleteActivity) this.target, str);
    }





    /**
     * Kind 2 passes the finished task to MainActivity. Every other kind returns without using the
     * task.
     */
    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 2:
                MainActivity.onIntercomTokenReady((MainActivity) this.target, task);
                return;
            default:
                return; // library internals: the body is in CallbackAdapterLibraryCopies
        }
    }

    /**
     * Looks up the class at the picked position with SignalParser.getItemAt and stores it in
     * selectedClass. Only after that does it refresh the athlete list and then the labels.
     */
    @Override
    public void onIndexSelected(int position) {
        AthletePickerDialog2 dialog = (AthletePickerDialog2) this.target;
        dialog.selectedClass = (ClubClasses) SignalParser.getItemAt(position, dialog.classes);
        dialog.updateAthleteList();
        dialog.updateLabels();
    }

    /**
     * Kind 8 goes to the competition setup and kind 10 to the indicator setup. Any other kind is
     * treated as target practice setup.
     */
    @Override
    public void onValueChanged(String str) {
        switch (this.kind) {
            case 8:
                ((CompetitionCustomSetupActivity) this.target).changeTapSensitivity(str);
                return;
            case 10:
                ((IndicatorCustomSetupActivity) this.target).changeTapSensitivity(str);
                return;
            default:
                ((TargetPracticeCustomSetupActivity) this.target).changeTapSensitivity(str);
                return;
        }
    }

    @Override
    public void onAction() {
        SequencePlusPresetOwnFragment.invokeStartGame((SequencePlusPresetOwnFragment) this.target);
    }


    /**
     * Reads the wheel's current value and calls setTime with that same value only when it exceeds
     * maxTime. For example, a reading of 90 against a maxTime of 60 calls setTime(90), while 60 or
     * less changes nothing.
     */
    @Override
    public void onTimeChanged() {
        int defaultValue = WheelTime.DEFAULT_VALUE;
        WheelTime wheelTime = (WheelTime) this.target;
        int milliSecond = wheelTime.getSecond();
        int maxTime = wheelTime.maxTime;
        if (milliSecond > maxTime) {
            wheelTime.setTime(milliSecond);
        }
    }

    /**
     * Kind 9 updates the competition rest progress. Any other kind forwards the tick to the
     * session screen.
     */
    @Override
    public void onTick(int current) {
        switch (this.kind) {
            case 9:
                ((GameCompetitionActivity) this.target).updateRestTimeProgress(current);
                return;
            default:
                ((GameSessionActivity) this.target).onSetRestTickInternal(current);
                return;
        }
    }


    @Override
    public void onSave(PresetInfo presetInfo) {
        ((VideoDetailsActivity) this.target).onSavePresetsPositiveButtonClick(presetInfo);
    }

    /**
     * Kind 7 goes to body control setup and kind 13 to order setup. All other kinds go to player
     * identification.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        switch (this.kind) {
            case 7:
                ((BodyControlCustomSetupActivity) this.target).onRoxChildClicked(baseQuickAdapter, view, position);
                return;
            case 13:
                ((OrderCustomSetupActivity) this.target).onRoxFaceChildClick(baseQuickAdapter, view, position);
                return;
            default:
                ((SessionIdentifyPlayersActivity) this.target).handleItemChildClick(baseQuickAdapter, view, position);
                return;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        switch (this.kind) {
            // Toggles the tapped athlete name. A selected name is removed by equals, and an
            // unselected one is added only while fewer than 4 are chosen. With 4 already selected,
            // tapping a fifth does nothing, though the list is still redrawn.
            case 5: {
                SelectAthletesDialog dialog = (SelectAthletesDialog) this.target;
                String str = (String) dialog.adapter.getItem(position);
                ArrayList list = dialog.selectedAthletes;
                if (list.contains(str)) {
                    list.remove(str);
                } else if (list.size() < 4) {
                    list.add(str);
                }
                dialog.adapter.notifyDataSetChanged();
                return;
            }
            // Forwards to a listener object stored on the activity rather than to one of its
            // methods.
            case 12:
                ((SetColorSignalsActivity) this.target).onItemClickListenerLettersLower.onItemClick(baseQuickAdapter, view, position);
                return;
            case 14:
                OrderMatchROXActivity.invokeItemClick((OrderMatchROXActivity) this.target, baseQuickAdapter, view, position);
                return;
            case 16:
                ((SequencePlusCustomSetupActivity) this.target).onRoxItemClick(baseQuickAdapter, view, position);
                return;
            case 21:
                OtaFragment.onItemClickBridge((OtaFragment) this.target, baseQuickAdapter, view, position);
                return;
            // Any kind not listed above, not just one specific code, lands on the indicator result
            // screen.
            default:
                ((IndicatorResultDetailFragment) this.target).onRoundTagSelected(baseQuickAdapter, view, position);
                return;
        }
    }
}
