/*
 * Routes a picker index to AssignResultsActivity: kind 0 goes to onTeamSelected and any other kind
 * to onClassesSelected. The same activity reference serves each call, and the index is passed
 * through untouched.
 */
package app.listeners;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import app.picker.ItemPickerDialog;

public final class AssignResultsPositionListener implements ItemPickerDialog.IndexSelectListener {

    public final int kind;
    public final AssignResultsActivity activity;

    public AssignResultsPositionListener(AssignResultsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onIndexSelected(int i) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onTeamSelected(activity, i);
                return;
            default:
                AssignResultsActivity.onClassesSelected(activity, i);
                return;
        }
    }

}
