/*
 * Bridges several listener interfaces to handlers on a single target object, with the type given
 * at construction choosing the handler wherever a callback has a switch. Some callbacks do their
 * work inline instead of forwarding: the date picker writes a birthday, the coach picker updates a
 * dialog, and two list branches toggle selections. Each cast of target is unchecked until its
 * callback runs, so type and target must match the branch that will fire.
 */
package app.listeners;

/** Routes callbacks of several listener types to the handler of the target selected by type. */
public final class CallbackRouter implements com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener,
        app.picker.ItemPickerDialog.IndexSelectListener,
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,
        com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener,
        com.obdadex.roxs2.view.ROXsView5.ItemCheckListener,
        com.obdadex.roxs2.view.setup.SetupTapSensitivityView.ChangeListener,
        com.obdadex.roxs2.view.dialog.WheelPickerDialog.OnItemChosenListener,
        com.jzxiang.pickerview.listener.OnDateSetListener,
        activityresult.ResultCallback {
    /**
     * Only onIndexSelected, onItemClick and onItemChildClick compare it; values without a case
     * take each switch's default branch.
     */
    public final int type;
    public final Object target;

    public CallbackRouter(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Ignores type; a swipe-to-refresh passes target to ConsoleActivity's static refreshActivity.
     */
    @Override
    public final void onRefresh() {
        com.obdadex.roxs2.activity.ConsoleActivity.refreshActivity((com.obdadex.roxs2.activity.ConsoleActivity) target);
    }

    @Override
    public final void onDateSet(com.jzxiang.pickerview.TimePickerDialog dialog, long timeMillis) {
        // Stores the full millisecond timestamp in birthday, but the label shows only the value
        // formatted with the pattern yyyy, so two dates in the same year look the same on screen.
        final com.obdadex.roxs2.view.dialog.EditProfileDialog profileDialog = (com.obdadex.roxs2.view.dialog.EditProfileDialog) target;
        profileDialog.birthday = timeMillis;
        final String year = app.util3.TimeFormats.format(new java.util.Date(timeMillis), "yyyy");
        profileDialog.birthdayView.setText(year);
    }

    /**
     * Ignores type; the result must be a Uri or null, or the cast throws ClassCastException.
     */
    @Override
    public final void onResult(Object result) {
        ((com.obdadex.roxs2.fragment.game.session.SessionResultsBeatMeFragment) target)
                    .handleMediaPicked((android.net.Uri) result);
    }

    // onComplete(async.AsyncResult), Firebase Messaging's wakeful-intent completion: library
    // internals, the body is in CallbackRouterLibraryCopies.

    @Override
    public final void onItemChosen(String item) {
        // Target must be a CompletePersonalFragment; the chosen string goes to setCountryText
        // unchanged.
        com.obdadex.roxs2.fragment.user.CompletePersonalFragment.setCountryText((com.obdadex.roxs2.fragment.user.CompletePersonalFragment) target, item);
    }

    @Override
    public final void onIndexSelected(int position) {
        // Type 1 forwards to AssignResultsActivity; any other type treats target as an
        // AthletePickerDialog2 and handles the coach pick inline.
        switch (type) {
            case 1: com.obdadex.roxs2.activity.AssignResultsActivity.onClubAthleteSelected((com.obdadex.roxs2.activity.AssignResultsActivity) target, position); return;
            default: {
                final app.athletes.AthletePickerDialog2 dialog = (app.athletes.AthletePickerDialog2) target;
                // Looks up the coach at the chosen index in the coaches list through
                // SignalParser.getItemAt and stores it as the selection.
                dialog.selectedCoach = (com.obdadex.roxs2.model.club.ClubCoaches) data.SignalParser.getItemAt(position, dialog.coaches);
                // Both updates run after selectedCoach is assigned, so they see the new coach; the
                // athlete list is updated before the labels.
                dialog.updateAthleteList(); dialog.updateLabels();
            } return;
        }
    }

    /**
     * Reports whether the rox color at position is checked, using the second-color test;
     * MultiEventRouter's counterpart uses isRoxColorChecked.
     */
    @Override
    public final boolean onChecked(int position) {
        return com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity.isRoxColor2ndChecked((com.obdadex.roxs2.activity.game.base.BaseCustomSetupColorsActivity) target, position);
    }

    @Override
    public final void onValueChanged(String value) {
        ((com.obdadex.roxs2.activity.game.openreact3.OpenReact3CustomSetupActivity) target)
                .changeTapSensitivity(value);
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        switch (type) {
            case 0: com.obdadex.roxs2.activity.AddAthleteActivity.handleItemClick((com.obdadex.roxs2.activity.AddAthleteActivity) target, adapter, view, position); return;
            case 4: {
                final app.picker.DeactivateOrderDialog dlg = (app.picker.DeactivateOrderDialog) target;
                // Looks up the face by position in allFaces; an index outside the list makes
                // List.get throw IndexOutOfBoundsException.
                final com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace face = dlg.allFaces.get(position);
                final java.util.List<com.obdadex.roxs2.model.sequenceplus.SequencePlusRoxsFace> usedRox = dlg.usedRox;
                // Toggles membership: with usedRox {A, B}, clicking B leaves {A}, clicking A then
                // changes nothing, and clicking C adds it. Both the membership test and the
                // removal rely on the face's equals.
                if (usedRox.contains(face)) {
                    // Keep at least one face selected.
                    if (usedRox.size() > 1) usedRox.remove(face);
                } else usedRox.add(face);
                dlg.faceAdapter.notifyDataSetChanged();
                // Ties the number dialog's maximum to the count of used faces, so when {A, B}
                // shrinks to {A}, buyMax drops from 2 to 1.
                dlg.numberDialog.buyMax = usedRox.size();
                // Re-applies the current number so the dialog handles it again under the new
                // buyMax.
                dlg.numberDialog.setNumber(dlg.numberDialog.getNumber());
                dlg.updateDeactivateOrderStatus();
            } return;
            case 9: ((com.obdadex.roxs2.activity.game.memory.MemoryCustomSetupActivity) target).selectGroupTag(adapter, view, position); return;
            case 14: ((com.obdadex.roxs2.fragment.game.competition.CompetitionResultDetailFragment) target).onRoundTagClicked(adapter, view, position); return;
            case 15: ((com.obdadex.roxs2.fragment.game.memory.MemoryResultDetailFragment) target).onRoundTagClick(adapter, view, position); return;
            default: com.obdadex.roxs2.fragment.tab.more.ProfileFragment.onGoalItemClick((com.obdadex.roxs2.fragment.tab.more.ProfileFragment) target, adapter, view, position); return;
        }
    }

    @Override
    public final void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, android.view.View view, int position) {
        switch (type) {
            case 5: {
                final app.picker.SelectionDialog selectionDialog = (app.picker.SelectionDialog) target;
                // Only clicks on the row's label (the child GroupAdapter registers) act. Other
                // child views in the row are ignored, and so is a null item.
                if (view.getId() == com.obdadex.roxs2.R.id.tv_setting_color_view) {
                    final java.util.List list = (java.util.List) selectionDialog.fifthAdapter.getItem(position);
                    if (list != null) {
                        selectionDialog.toggleItems(list);
                        // The first rows are refreshed only after toggleItems has changed the
                        // selection.
                        selectionDialog.refreshFirstRows();
                    }
                }
            } return;
            case 7: ((com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity) target).onPlayerChildClick(adapter, view, position); return;
            // Types other than 5 and 7 go to the static dispatcher of
            // LightsOutPlusCustomSetupActivity.
            default: com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity.dispatchRoxsItemChildClick((com.obdadex.roxs2.activity.game.lightsoutplus.LightsOutPlusCustomSetupActivity) target, adapter, view, position); return;
        }
    }

}
