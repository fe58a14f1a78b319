/*
 * Implements many callback interfaces on one object and forwards each callback to a handler on
 * target. The integer type chooses among handlers for value changes, scrolls, item clicks and
 * child clicks. The number-change, athlete-pick and one child-click branch work on dialog fields
 * directly instead of forwarding. Each cast of target is unchecked until its callback fires, so
 * the type given at construction must match the target's class for the branch that will run.
 */
package app.listeners;

/** Routes callbacks of several listener types to the handler of the target selected by type. */
public final class MultiEventRouter implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener,
        app.picker.ItemPickerDialog.IndexSelectListener,
        com.obdadex.roxs2.view.add.AddSubtractViewDialog.OnNumberChangedListener,
        com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener,
        com.obdadex.roxs2.view.dialog.SavePresetsDialog.OnPresetSaveListener,
        com.obdadex.roxs2.view.ROXsView5.ItemCheckListener,
        androidx.core.widget.NestedScrollView.OnScrollChangeListener,
        app.callbacks.ValueChangeCallback,
        com.obdadex.roxs2.view.CountdownView.CountdownTickCallback,
        com.obdadex.roxs2.utils.NetworkUtils.NetworkStateListener,
        activityresult.ResultCallback,
        app.brightness.SequenceLauncher.ActionListener,
        com.obdadex.roxs2.view.dialog.ConfirmDialog.OnConfirmListener {
    /**
     * Only onValueChanged, onScrollChange, onItemClick and onItemChildClick read it; values
     * without a case take the default branch.
     */
    public final int type;
    public final Object target;

    public MultiEventRouter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Ignores type and forwards the boolean to BaseResultDetailFragment's static upload-result
     * handler along with target.
     */
    @Override
    public final void onStateChanged(boolean state) {
        com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment
                .onUploadGameEventResult((com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment) target, state);
    }

    @Override
    public final void onValueChanged(String value) {
        // Type 9 goes to OpenReact3CustomSetupActivity; any other type hands the value to
        // SequencePlusCustomSetupActivity.applyDelayToAll.
        switch (type) {
            case 9: ((com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity) target).onGoalMissesTabChanged(value); return;
            default: ((com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity) target).applyDelayToAll(value); return;
        }
    }

    @Override
    public final void onScrollChange(androidx.core.widget.NestedScrollView view, int scrollX, int scrollY, int oldX, int oldY) {
        // Type 6 goes to CompetitionCustomSetupActivity and every other type to
        // TargetPracticeCustomSetupActivity; both get the same five scroll arguments.
        switch (type) {
            case 6: ((com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity) target).onScrollChanged(view, scrollX, scrollY, oldX, oldY); return;
            default: ((com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity) target).onScrollChanged(view, scrollX, scrollY, oldX, oldY); return;
        }
    }

    /**
     * Uses isRoxColorChecked, while CallbackRouter's counterpart uses the second-color test.
     */
    @Override
    public final boolean onChecked(int position) {
        return com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity.isRoxColorChecked((com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity) target, position);
    }

    /**
     * Ignores type; the picked result must be a Uri or null for the cast to succeed.
     */
    @Override
    public final void onResult(Object result) {
        ((com.obdadex.roxs2.fragment.tab.exercise.ExerciseParamsFragment) target).handlePickedPhoto((android.net.Uri) result);
    }

    // execute(), datatransport's guarded scheduling of the stored contexts: library internals,
    // the body is in MultiEventRouterLibraryCopies.

    // onComplete(async.AsyncResult), a Firebase Messaging task completion: library internals,
    // the body is in MultiEventRouterLibraryCopies.

    @Override
    public final void onIndexSelected(int position) {
        // Unlike the coach pick in CallbackRouter, this takes the athlete from selectedAthletes
        // and refreshes only the labels, leaving the athlete list as it is.
        final app.athletes.AthletePickerDialog2 dialog = (app.athletes.AthletePickerDialog2) target;
        dialog.selectedAthlete = (com.obdadex.roxs2.model.Athlete) data.SignalParser.getItemAt(position, dialog.selectedAthletes);
        dialog.updateLabels();
    }

    @Override
    public final void onAction() {
        // Ignores type; target must be a MyPresetsFragmentWeb, whose static launchChooseGroup is
        // called.
        com.obdadex.roxs2.fragment.tab.create.MyPresetsFragmentWeb.launchChooseGroup((com.obdadex.roxs2.fragment.tab.create.MyPresetsFragmentWeb) target);
    }

    @Override
    public final void onNumberChanged(double value) {
        // Ignores the value argument and reads the dialog's own current number instead.
        final app.picker.DeactivateOrderDialog dlg = (app.picker.DeactivateOrderDialog) target;
        // Any number below 2 clears the deactivate-all check: at 1 it is unchecked, and at 2 or
        // more the check keeps its state.
        if (dlg.numberDialog.getNumber() < 2) dlg.deactivateAllCheck.setChecked(false);
        // Runs on every change, after the check box has been adjusted, so the status reflects the
        // new check state.
        dlg.updateDeactivateOrderStatus();
    }

    /**
     * Ignores type and forwards the interval unchanged to
     * GameSessionActivity.onSetRestTickInternalSub.
     */
    @Override
    public final void onTick(int interval) {
        ((com.obdadex.roxs2.activity.game.session.GameSessionActivity) target).onSetRestTickInternalSub(interval);
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        // Types 0, 7, 8, 13, 17, 20 and 21 are handled explicitly, and every other type falls
        // through to DiagnosticsFragment.
        switch (type) {
            case 0: com.obdadex.roxs2.activity.AddAthleteActivity.handleSubItemClick((com.obdadex.roxs2.activity.AddAthleteActivity) target, adapter, view, position); return;
            case 7: ((com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity) target).handleRoxItemClick(adapter, view, position); return;
            case 8: ((com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity) target).handleItemClick(adapter, view, position); return;
            case 13: ((com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity) target).onGroupTagItemClick(adapter, view, position); return;
            case 17: com.obdadex.roxs2.view.dialog.ChooseSequencePlusRockDialog.onRockItemClicked((com.obdadex.roxs2.view.dialog.ChooseSequencePlusRockDialog) target, adapter, view, position); return;
            case 20: ((com.obdadex.roxs2.fragment.game.ledprogram.LedProgramResultDetailFragment) target).onRoundTagItemClick(adapter, view, position); return;
            case 21: ((com.obdadex.roxs2.fragment.game.targetpractice.TargetPracticeResultDetailFragment) target).selectRoundTag(adapter, view, position); return;
            default: com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment.onItemClick((com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment) target, adapter, view, position); return;
        }
    }

    @Override
    public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        switch (type) {
            case 3: {
                final app.picker.SelectionDialog selectionDialog = (app.picker.SelectionDialog) target;
                // Only clicks on the row's title (the child GroupRowAdapter registers) act, and a
                // null item is skipped. This mirrors the other selection branch but uses
                // seventhAdapter and the second rows.
                if (view.getId() == com.obdadex.roxs2.R.id.title) {
                    final java.util.List list = (java.util.List) selectionDialog.seventhAdapter.getItem(position);
                    if (list != null) {
                        selectionDialog.toggleItems(list);
                        // The second rows are refreshed only after toggleItems has updated the
                        // selection.
                        selectionDialog.refreshSecondRows();
                    }
                }
            } return;
            // Types other than 3 forward to IntroSessionActivity.onDrillChildClick.
            default: ((com.obdadex.roxs2.activity.game.session.IntroSessionActivity) target).onDrillChildClick(adapter, view, position); return;
        }
    }

    /**
     * Ignores type and sends the PresetInfo to a BaseCustomSetupActivity target, while
     * AdapterEventRouter sends the same callback to a result-detail fragment.
     */
    @Override
    public final void onSave(com.obdadex.roxs2.model.preset.PresetInfo info) {
        ((com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity) target)
                .onSavePresetsPositiveButtonClick(info);
    }

}
