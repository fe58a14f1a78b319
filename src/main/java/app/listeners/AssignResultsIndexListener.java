/*
 * Forwards an index picked in an ItemPickerDialog to AssignResultsActivity. Kind 0 treats it as a
 * coach choice and every other kind as a player choice, with the index passed unchanged.
 */
package app.listeners;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import app.picker.ItemPickerDialog;

public final class AssignResultsIndexListener implements ItemPickerDialog.IndexSelectListener {

    public final int kind;
    public final AssignResultsActivity activity;

    public AssignResultsIndexListener(AssignResultsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onIndexSelected(int i) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onCoachSelected(activity, i);
                return;
            default:
                AssignResultsActivity.onPlayerSelected(activity, i);
                return;
        }
    }

}
