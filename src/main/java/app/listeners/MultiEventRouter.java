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
        async.PermissionCallback,
        lock.LockGuard.GuardedTask,
        app.brightness.SequenceLauncher.ActionListener,
        com.obdadex.roxs2.view.dialog.ConfirmDialog.OnConfirmListener {
    /**
     * Only onValueChanged, onScrollChange, onItemClick and onItemChildClick read type. The
     * remaining callbacks cast target to one fixed class regardless of type.
     */
    public final int type;
    public final Object target;

    public MultiEventRouter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onStateChanged(boolean state) {
        com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment
                .onUploadGameEventResult((com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment) target, state);
    }

    @Override
    public final void onValueChanged(String value) {
        // Type 9 updates the goal-misses tab. Every other type applies the value as a delay to all
        // SequencePlus steps.
        switch (type) {
            case 9: com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity.onGoalMissesTabChanged((com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity) target, value); return;
            default: com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity.applyDelayToAll((com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity) target, value); return;
        }
    }

    @Override
    public final void onScrollChange(androidx.core.widget.NestedScrollView view, int scrollX, int scrollY, int oldX, int oldY) {
        // Type 6 scrolls the competition setup. Any other type goes to the target practice setup.
        switch (type) {
            case 6: com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity.onScrollChanged((com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity) target, view, scrollX, scrollY, oldX, oldY); return;
            default: com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity.onScrollChanged((com.obdadex.roxs2.activity.game.targetpractice.TargetPracticeCustomSetupActivity) target, view, scrollX, scrollY, oldX, oldY); return;
        }
    }

    @Override
    public final boolean onChecked(int position) {
        return com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity.isRoxColorChecked((com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity) target, position);
    }

    @Override
    public final void onResult(Object result) {
        com.obdadex.roxs2.fragment.tab.exercise.ExerciseParamsFragment.onMediaPicked((com.obdadex.roxs2.fragment.tab.exercise.ExerciseParamsFragment) target, (android.net.Uri) result);
    }

    /**
     * As the guarded task, this schedules every item loaded from the store with 1 and always
     * returns null. An empty load schedules nothing.
     */
    @Override
    public final Object execute() {
        final work.TaskRunner runner = (work.TaskRunner) target;
        for (final session.SessionItem item : runner.store.loadItems())
            runner.scheduler.schedule(item, 1);
        return null;
    }

    /**
     * The AsyncResult is ignored. Only target is used.
     */
    @Override
    public final void onComplete(async.AsyncResult result) {
        ((com.google.firebase.messaging.M_2.a_2) target).b.c(null);
    }

    @Override
    public final void onIndexSelected(int position) {
        final app.athletes.AthletePickerDialog2 dialog = (app.athletes.AthletePickerDialog2) target;
        // The athlete is picked by position from the dialog's athletes, then only the labels are
        // refreshed.
        dialog.selectedClubAthlete = (com.obdadex.roxs2.model.Athlete) util.SignalParser.elementAt(position, dialog.athletes);
        dialog.updateLabels();
    }

    @Override
    public final void onAction() {
        com.obdadex.roxs2.fragment.tab.create.MyPresetsFragmentWeb.launchChooseGroup((com.obdadex.roxs2.fragment.tab.create.MyPresetsFragmentWeb) target);
    }

    /**
     * The value argument is ignored; the dialog's own number is read instead. Below 2 the
     * deactivate-all box is cleared, so 1 unchecks it and 2 leaves it as is. The status updates in
     * both cases.
     */
    @Override
    public final void onNumberChanged(double value) {
        final app.picker.DeactivateOrderDialog dlg = (app.picker.DeactivateOrderDialog) target;
        if (dlg.numberDialog.getNumber() < 2) dlg.deactivateAllCheck.setChecked(false);
        dlg.updateDeactivateOrderStatus();
    }

    @Override
    public final void onTick(int interval) {
        com.obdadex.roxs2.activity.game.session.GameSessionActivity.onRestCountdownTick((com.obdadex.roxs2.activity.game.session.GameSessionActivity) target, interval);
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        // Types 0, 7, 8, 13, 17, 20 and 21 have named handlers. Every other type reaches
        // DiagnosticsFragment.
        switch (type) {
            case 0: com.obdadex.roxs2.activity.AddAthleteActivity.handleSubItemClick((com.obdadex.roxs2.activity.AddAthleteActivity) target, adapter, view, position); return;
            case 7: com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity.onRoxItemClick((com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity) target, adapter, view, position); return;
            case 8: com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity.handleItemClick((com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity) target, adapter, view, position); return;
            case 13: com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity.onGroupTagItemClick((com.obdadex.roxs2.activity.game.shooter.ShooterCustomSetupActivity) target, adapter, view, position); return;
            case 17: com.obdadex.roxs2.view.dialog.ChooseSequencePlusRockDialog.onRockItemClicked((com.obdadex.roxs2.view.dialog.ChooseSequencePlusRockDialog) target, adapter, view, position); return;
            case 20: com.obdadex.roxs2.fragment.game.ledprogram.LedProgramResultDetailFragment.onRoundTagItemClick((com.obdadex.roxs2.fragment.game.ledprogram.LedProgramResultDetailFragment) target, adapter, view, position); return;
            case 21: com.obdadex.roxs2.fragment.game.targetpractice.TargetPracticeResultDetailFragment.onRoundTagClicked((com.obdadex.roxs2.fragment.game.targetpractice.TargetPracticeResultDetailFragment) target, adapter, view, position); return;
            default: com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment.onItemClick((com.obdadex.roxs2.fragment.tab.more.DiagnosticsFragment) target, adapter, view, position); return;
        }
    }

    @Override
    public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        switch (type) {
            case 3: {
                final app.picker.SelectionDialog selectionDialog = (app.picker.SelectionDialog) target;
                // Only clicks on the root view act, and a null item is skipped. This mirrors the
                // other selection branch but uses seventhAdapter and the second rows.
                if (view.getId() == com.obdadex.roxs2.R.id.root) {
                    final java.util.List list = (java.util.List) selectionDialog.seventhAdapter.getItem(position);
                    if (list != null) {
                        selectionDialog.toggleItems(list);
                        selectionDialog.refreshSecondRows();
                    }
                }
            } return;
            default: com.obdadex.roxs2.activity.game.session.IntroSessionActivity.onDrillChildClick((com.obdadex.roxs2.activity.game.session.IntroSessionActivity) target, adapter, view, position); return;
        }
    }

    /**
     * target must be a BaseCustomSetupActivity, which receives the saved preset info.
     */
    @Override
    public final void onSave(com.obdadex.roxs2.model.preset.PresetInfo info) {
        ((com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity) target)
                .onSavePresetsPositiveButtonClick(info);
    }

}
