/*
 * Implements eleven callback interfaces so one class can back adapter item and child clicks,
 * picker indexes, selections, scrolling, results and other events across many screens. The
 * constructor stores kind and a host, and each callback casts host to the screen it serves and
 * forwards its arguments. Only onResult, onItemChildClick and onItemClick read kind. The other
 * callbacks always use one fixed host type, so an instance works only through the interface
 * matching the host it was built with.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.obdadex.roxs2.activity.AddAthleteActivity;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsNewActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.GameCompetitionActivity;
import com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity;
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderMatchROXActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.IntroSessionActivity;
import com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.MlvUpdateDialogActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import com.obdadex.roxs2.fragment.game.bodycontrol.BodyControlResultDetailFragment;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusPresetOwnFragment;
import com.obdadex.roxs2.fragment.game.session.SessionResultsFragment;
import com.obdadex.roxs2.fragment.tab.more.ProfileFragment;
import com.obdadex.roxs2.model.club.ClubAthletes;
import com.obdadex.roxs2.view.CountdownView;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import app.athletes.AthletePickerDialog2;
import app.ble.OtaManager;
import app.brightness.SequenceLauncher;
import app.picker.ItemPickerDialog;
import app.picker.SelectionDialog;
import data.SignalParser;

import java.util.ArrayList;

/**
 * Shared callback for several screens; {@link #kind} selects which target a callback is forwarded to.
 */
public final class CallbackDispatcher implements BaseQuickAdapter.OnItemClickListener, OtaManager.OtaCallback, ItemPickerDialog.IndexSelectListener, SavePresetsDialog.AddThumbListener, SelectionDialog.SelectionCallback, CountdownView.CountdownFinishCallback, BaseQuickAdapter.OnItemChildClickListener, NestedScrollView.OnScrollChangeListener, SetupTapSensitivityView.ChangeListener, SequenceLauncher.ActionListener, activityresult.ResultCallback {

    /**
     * Picks the target in the kind-aware callbacks. A value that no case names falls to that
     * switch's default, so a kind meant for one callback lands in another callback's default
     * branch if that callback fires.
     */
    public final int kind;
    /**
     * The screen or dialog every callback forwards to. Its runtime type must match the cast in
     * whichever callback fires, or ClassCastException is thrown.
     */
    public final Object host;

    public CallbackDispatcher(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Ignores kind and always casts host to GameCompetitionActivity.
     */
    @Override
    public void onFinish() {
        ((GameCompetitionActivity) host).onCountdownEnd();
    }

    /**
     * Like onFinish, this ignores kind; the host must be an MlvUpdateDialogActivity.
     */
    @Override
    public void onComplete() {
        MlvUpdateDialogActivity.handleComplete((MlvUpdateDialogActivity) host);
    }

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int i, int i2, int i3, int i4) {
        // The view and all four scroll coordinates (new x and y, then old x and y) are forwarded
        // unchanged.
        LightsOutPlusCustomSetupActivity.dispatchScrollChanged((LightsOutPlusCustomSetupActivity) host, nestedScrollView, i, i2, i3, i4);
    }

    // d(B5.u_2), Firebase Messaging's component factory: library internals, the body is in
    // CallbackDispatcherLibraryCopies.

    @Override
    public void onResult(Object obj) {
        // Kind 22 sends the result to SessionResultsFragment, and every other kind treats the host
        // as ProfileFragment. Both branches cast the result to Uri, so a non-Uri result throws
        // ClassCastException.
        switch (kind) {
            case 22:
                ((SessionResultsFragment) host).onPickedMedia((Uri) obj);
                return;
            default:
                ProfileFragment.onPhotoPicked((ProfileFragment) host, (Uri) obj);
                return;
        }
    }

    @Override
    public void onAddThumb() {
        ((BaseCustomSetupActivity) host).onChoosePresetThumb();
    }

    @Override
    public void onIndexSelected(int i) {
        AthletePickerDialog2 athletePickerDialog2 = (AthletePickerDialog2) host;
        // The picked index is resolved against the dialog's own selectedClubAthletes list. The
        // result is stored before updateLabels, so anything that method reads from
        // selectedClubAthlete sees the new pick.
        athletePickerDialog2.selectedClubAthlete = (ClubAthletes) SignalParser.getItemAt(i, athletePickerDialog2.selectedClubAthletes);
        athletePickerDialog2.updateLabels();
    }

    @Override
    public void onValueChanged(String v) {
        ((SequencePlusCustomSetupActivity) host).changeTapSensitivity(v);
    }

    @Override
    public void onAction() {
        SequencePlusPresetOwnFragment.invokeEditPreset((SequencePlusPresetOwnFragment) host);
    }

    @Override
    public void onSelectionChanged(ArrayList selected) {
        // The selection list is passed on raw, and no element type is checked here.
        BaseCustomSetupColorsNewActivity.replaceColors((BaseCustomSetupColorsNewActivity) host, selected);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Kind 10 routes child clicks to LedProgramCustomSetupActivity, and any other kind goes to
        // MemoryCustomSetupActivity.
        switch (kind) {
            case 10:
                ((LedProgramCustomSetupActivity) host).handleRoxItemChildClick(baseQuickAdapter, view, i);
                return;
            default:
                ((MemoryCustomSetupActivity) host).handleDozeClick(baseQuickAdapter, view, i);
                return;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // Nine branches: kinds 0, 4, 7, 13, 14, 15, 17 and 18 name specific screens, and every
        // other kind goes to LedTestFragment, including kinds meant for the other callbacks.
        switch (kind) {
            case 0:
                AddAthleteActivity.handleItemClick((AddAthleteActivity) host, baseQuickAdapter, view, i);
                return;
            case 4:
                ((BodyControlResultDetailFragment) host).onRoundTagClick(baseQuickAdapter, view, i);
                return;
            case 7:
                ((BodyControlCustomSetupActivity) host).onRoxClicked(baseQuickAdapter, view, i);
                return;
            case 13:
                ((OpenReact3CustomSetupActivity) host).onGroupTagClick(baseQuickAdapter, view, i);
                return;
            case 14:
                ((OrderCustomSetupActivity) host).onRoxFaceClick(baseQuickAdapter, view, i);
                return;
            case 15:
                OrderMatchROXActivity.invokeGroupTagClick((OrderMatchROXActivity) host, baseQuickAdapter, view, i);
                return;
            case 17:
                ((IntroSessionActivity) host).onDrillItemClick(baseQuickAdapter, view, i);
                return;
            case 18:
                ((ShooterCustomSetupActivity) host).onRoxItemClick(baseQuickAdapter, view, i);
                return;
            default:
                ((LedTestFragment) host).handleItemClick(baseQuickAdapter, view, i);
                return;
        }
    }

}
