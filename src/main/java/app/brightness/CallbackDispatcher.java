/*
 * Routes callbacks from many library and app listener interfaces back to one screen object held in
 * target, so one small class can stand in for many listener types. Methods that serve several
 * screens switch on kind and cast target to the class that kind selects. Methods that serve one
 * screen ignore kind. No state is kept beyond the two final fields set in the constructor, and
 * each handler forwards its arguments unchanged. The caller must pair kind and target so that the
 * casts succeed.
 */
package app.brightness;

import app.ble.OtaManager;
import app.picker.OrderPickerDialog;
import app.wheel.WheelSettleListener;

import activityresult.ResultCallback;

import android.net.Uri;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obdadex.roxs2.activity.game.ballpassing.BallPassingCustomSetupActivity;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity;
import com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity;
import com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity;
import com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity;
import com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity;
import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.fragment.game.lightsoutplus.LightsOutPlusResultDetailFragment;
import com.obdadex.roxs2.fragment.game.sequenceplus.SequencePlusResultDetailFragment;
import com.obdadex.roxs2.fragment.tab.analytics.AnalyticsFragment;
import com.obdadex.roxs2.fragment.tab.create.SessionsFragment;
import com.obdadex.roxs2.fragment.tab.more.AthletesFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.view.dialog.ChangeGroupDialog;
import com.obdadex.roxs2.view.dialog.SavePresetsDialog;
import com.obdadex.roxs2.view.setup.SetupTapSensitivityView;
import com.obdadex.roxs2.view.wheel.adapter.WheelTime;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Callback shared by many screens; {@code kind} selects the handler where one
 * callback method serves several of them, {@code target} is the receiver.
 */
public final class CallbackDispatcher implements SequenceLauncher.ActionListener,
        OtaManager.OtaCallback,
        SavePresetsDialog.AddThumbListener,
        BaseQuickAdapter.OnItemClickListener,
        ResultCallback,
        SetupTapSensitivityView.ChangeListener,
        NestedScrollView.OnScrollChangeListener,
        BaseQuickAdapter.OnItemChildClickListener,
        OrderPickerDialog.OrderPickerListener,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemLongClickListener,
        WheelSettleListener {

    /**
     * Read only by the switching methods. Any value without a matching case falls to that method's
     * default branch, so one kind value can mean different screens in different methods.
     */
    public final int kind;

    /**
     * Receives every forwarded call. Its runtime class must match the cast chosen for kind,
     * otherwise a ClassCastException is thrown when the callback fires.
     */
    public final Object target;

    /**
     * Neither argument is checked here, so a mismatched pair only shows up later, inside a
     * callback.
     */
    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores kind. Target must be a BasePresetOwnFragment, which is asked to request its presets
     * again.
     */
    @Override
    public void onRefresh() {
        BasePresetOwnFragment.requestPresets((BasePresetOwnFragment) target);
    }

    /**
     * Ignores kind and hands the completed update to the OldOtaDialogActivity held in target.
     */
    @Override
    public void onComplete() {
        OldOtaDialogActivity.onOtaComplete((OldOtaDialogActivity) target);
    }

    /**
     * Ignores kind and passes the view and all four scroll coordinates to the memory setup
     * activity.
     */
    @Override
    public void onScrollChange(NestedScrollView view, int x, int y, int oldX, int oldY) {
        ((MemoryCustomSetupActivity) target).recordScrollY(view, x, y, oldX, oldY);
    }

    // create(), EasyHttp's CallProxy.Factory: library internals, the body is in
    // CallbackDispatcherLibraryCopies.

    @Override
    public void onResult(Object uri) {
        // Kinds 17, 4 and 26 pick the result-detail, custom-setup and sessions handlers. Every
        // other kind, for example 0, treats target as an AthletesFragment. Each branch casts the
        // result to Uri, so a non-Uri result throws there.
        switch (kind) {
            default: {
                AthletesFragment.onMediaPicked((AthletesFragment) target, (Uri) uri);
                break;
            }
            case 17: {
                BaseResultDetailFragment.onPhotoPicked((BaseResultDetailFragment) target, (Uri) uri);
                break;
            }
            case 4: {
                BaseCustomSetupActivity.handlePickedMedia((BaseCustomSetupActivity) target, (Uri) uri);
                break;
            }
            case 26: {
                SessionsFragment.onUriResult((SessionsFragment) target, (Uri) uri);
                break;
            }
        }
    }

    // execute(), datatransport's SynchronizationGuard critical section over the event store:
    // library internals, the body is in CallbackDispatcherLibraryCopies.

    @Override
    public void onAddThumb() {
        ((VideoDetailsActivity) target).onChoosePresetThumb();
    }

    /**
     * Kind 5 goes to body-control setup and kind 8 to LED-program setup. Any other kind, such as
     * 9, goes to lights-out-plus setup. The value string is passed on untouched.
     */
    @Override
    public void onValueChanged(String value) {
        switch (kind) {
            case 5: {
                ((BodyControlCustomSetupActivity) target).changeTapSensitivity(value);
                break;
            }
            case 8: {
                ((LedProgramCustomSetupActivity) target).changeTapSensitivity(value);
                break;
            }
            default: {
                ((LightsOutPlusCustomSetupActivity) target).changeTapSensitivity(value);
                break;
            }
        }
    }

    /**
     * Kind 0 treats target as a GameLauncher and fires its listener's onSuccess. Every other kind
     * tells the analytics fragment that an order matched.
     */
    @Override
    public void onAction() {
        switch (kind) {
            case 0: {
                GameLauncher.LaunchCallback cb = ((GameLauncher) target).listener;
                // The launcher's listener field may be unset, in which case the action is dropped
                // without any signal.
                if (cb != null) {
                    cb.onSuccess();
                }
                break;
            }
            default: {
                ((AnalyticsFragment) target).onOrderMatched();
                break;
            }
        }
    }

    /**
     * Ignores kind. Target must be a WheelTime.
     */
    @Override
    public void onWheelSettled() {
        int defaultValue = WheelTime.DEFAULT_VALUE;
        WheelTime wheel = (WheelTime) target;
        int curSecond = wheel.getSecond();
        int maxTime = wheel.maxTime;
        // setTime is called only when the current second is above maxTime; at or below it, the
        // wheel is left alone. Example: with maxTime 60, second 75 calls setTime(75), while second
        // 45 does nothing.
        if (curSecond > maxTime) {
            wheel.setTime(curSecond);
        }
    }

    /**
     * Kind 11 goes to open-react-3 setup and kind 12 to the order-setup step handler. Every other
     * kind goes to sequence-plus setup.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (kind) {
            case 11: {
                ((OpenReact3CustomSetupActivity) target).onRoxItemChildClick(adapter, view, position);
                break;
            }
            case 12: {
                ((OrderCustomSetupActivity) target).onStepChildClick(adapter, view, position);
                break;
            }
            default: {
                ((SequencePlusCustomSetupActivity) target).onRoxItemChildClick(adapter, view, position);
                break;
            }
        }
    }

    /**
     * Kinds 3, 6, 7 and 15 are group-tag clicks in setup activities, and 18 is a round-tag click
     * in sequence-plus results. Kind 20 goes to the change-group dialog, and any other kind goes
     * to lights-out-plus results.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        switch (kind) {
            case 3: {
                ((BallPassingCustomSetupActivity) target).handleGroupTagClick(adapter, view, position);
                break;
            }
            case 6: {
                ((CompetitionCustomSetupActivity) target).onGroupTagClick(adapter, view, position);
                break;
            }
            case 7: {
                ((IndicatorCustomSetupActivity) target).onGroupTagClick(adapter, view, position);
                break;
            }
            case 15: {
                ((TargetPracticeCustomSetupActivity) target).onGroupTagClick(adapter, view, position);
                break;
            }
            case 18: {
                ((SequencePlusResultDetailFragment) target).onRoundTagSelected(adapter, view, position);
                break;
            }
            case 20: {
                ChangeGroupDialog.onGroupItemClicked((ChangeGroupDialog) target, adapter, view, position);
                break;
            }
            default: {
                ((LightsOutPlusResultDetailFragment) target).handleRoundTagClick(adapter, view, position);
                break;
            }
        }
    }

    /**
     * Ignores kind. The OTA fragment's bridge produces the returned flag, which becomes this
     * listener's answer to the adapter.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        return OtaFragment.onItemLongClickBridge((OtaFragment) target, adapter, view, position);
    }
}
