/*
 * Adapts one object to several callback interfaces and forwards each callback to a handler on
 * target, a class picked by the integer type fixed at construction. Callbacks with a switch choose
 * the handler by type, while the others always cast target to one class. Type and target must be
 * paired correctly: each cast is unchecked until its callback fires, and a mismatch throws
 * ClassCastException then.
 */
package app.listeners;

/** Routes callbacks of several listener types to the handler of the target selected by type. */
public final class AdapterEventRouter implements activityresult.ResultCallback,
        app.ble.OtaManager.OtaCallback,
        com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener,
        com.obdadex.roxs2.view.add.AddSubtractViewDialog.OnNumberChangedListener,
        com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener,
        com.obdadex.roxs2.view.CountdownView.CountdownFinishCallback,
        com.obdadex.roxs2.view.dialog.SavePresetsDialog.OnPresetSaveListener,
        app.ui.dialog2.EnableCardioCageDialog.Callback {
    /**
     * Selects the branch in each switch; any value without an explicit case falls to the default
     * branch, so type 1 in onResult reaches SessionAssignResultsFragment.
     */
    public final int type;
    /**
     * Receives every forwarded call and is cast to the class that the current callback and type
     * imply, so it must be an instance of that class.
     */
    public final Object target;

    public AdapterEventRouter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * The result is cast to Uri before it is forwarded: a null result passes the cast and reaches
     * the handler as null, and any other class throws ClassCastException.
     */
    @Override
    public final void onResult(Object result) {
        switch (type) {
            case 0: com.obdadex.roxs2.activity.AddAthleteActivity
                    .onMediaPicked((com.obdadex.roxs2.activity.AddAthleteActivity) target, (android.net.Uri) result); return;
            case 3: ((com.obdadex.roxs2.activity.game.base.BaseChoosePlayersActivity2) target)
                    .onPhotoPicked((android.net.Uri) result); return;
            default: ((com.obdadex.roxs2.fragment.game.session.SessionAssignResultsFragment) target)
                    .handlePickedMedia((android.net.Uri) result); return;
        }
    }

    /**
     * Ignores type: target must be a BodyControlCustomSetupActivity, and the new value is
     * forwarded with a fixed second argument of 0.
     */
    @Override
    public final void onNumberChanged(double value) {
        ((com.obdadex.roxs2.activity.game.bodycontrol.BodyControlCustomSetupActivity) target)
                .onBalanceCountChanged(value, 0);
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        // Types 2, 5, 7, 8, 9, 12 and 13 have their own handlers; every other type, such as 0 or
        // 14, lands on OpenReact3ResultDetailFragment.
        switch (type) {
            case 2: ((com.obdadex.roxs2.activity.game.ballpassing.BallPassingCustomSetupActivity) target).handleRoxClick(adapter, view, position); return;
            case 5: ((com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity) target).onRoxItemClick(adapter, view, position); return;
            case 7: ((com.obdadex.roxs2.activity.game.indicator.IndicatorCustomSetupActivity) target).onItemIdentify(adapter, view, position); return;
            case 8: com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity.dispatchGroupTagClick((com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity) target, adapter, view, position); return;
            case 9: ((com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity) target).onGroupTagClick(adapter, view, position); return;
            case 12: ((com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity) target).onRoxClick(adapter, view, position); return;
            case 13: ((com.obdadex.roxs2.fragment.dev.HighGDebugFragment) target).onItemClick(adapter, view, position); return;
            default: ((com.obdadex.roxs2.fragment.game.openreact3.OpenReact3ResultDetailFragment) target).onRoundTagSelected(adapter, view, position); return;
        }
    }

    @Override
    public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        // Types 6, 10 and 14 are dispatched explicitly; all remaining types reach OtaFragment
        // through its static bridge.
        switch (type) {
            case 6: ((com.obdadex.roxs2.activity.game.competition.CompetitionIdentifyPlayersActivity) target).onItemChildClick(adapter, view, position); return;
            case 10: ((com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity) target).onStepChildClick(adapter, view, position); return;
            case 14: com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment.dispatchItemChildClick((com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment) target, adapter, view, position); return;
            default: com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment.onItemChildClickBridge((com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment) target, adapter, view, position); return;
        }
    }

    /**
     * Ignores type and passes target to NewOtaDialogActivity's static completion handler.
     */
    @Override
    public final void onComplete() {
        com.obdadex.roxs2.activity.ota.NewOtaDialogActivity.onOtaComplete((com.obdadex.roxs2.activity.ota.NewOtaDialogActivity) target);
    }

    /**
     * Ignores type and calls startDrillAfterReadyInternal on target, which must be a
     * GameSessionActivity.
     */
    @Override
    public final void onFinish() {
        ((com.obdadex.roxs2.activity.game.session.GameSessionActivity) target).startDrillAfterReadyInternal();
    }

    /**
     * Ignores type and passes the saved PresetInfo unchanged to a BaseResultDetailFragment target.
     */
    @Override
    public final void onSave(com.obdadex.roxs2.model.preset.PresetInfo info) {
        ((com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment) target).onSavePresetsPositiveButtonClick(info);
    }

}
