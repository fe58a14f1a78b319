/*
 * Dispatches checked changes by kind to AssignResultsActivity, AthletePickerDialog2,
 * CompetitionCustomSetupActivity, LedProgramCustomSetupActivity or DevModeFragment, each receiving
 * the button and its new state. captured0 is typed as View.OnCreateContextMenuListener, so every
 * host passed in must implement that interface, even though each case casts it to its concrete
 * class.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import com.obdadex.roxs2.activity.game.competition.CompetitionCustomSetupActivity;
import com.obdadex.roxs2.activity.game.ledprogram.LedProgramCustomSetupActivity;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import app.athletes.AthletePickerDialog2;

public final class GroupToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final View.OnCreateContextMenuListener captured0;

    public GroupToggleListener(View.OnCreateContextMenuListener captured0, int kind) {
        this.kind = kind;
        this.captured0 = captured0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onPlayerTabChanged((AssignResultsActivity) captured0, compoundButton, z);
                return;
            case 1:
                AthletePickerDialog2 athletePickerDialog2 = (AthletePickerDialog2) captured0;
                // Checking selects mode 3. Unchecking does nothing beyond the null check from
                // getClass.
                if (z) {
                    athletePickerDialog2.selectMode(3);
                    return;
                } else {
                    athletePickerDialog2.getClass();
                    return;
                }
            case 2:
                ((CompetitionCustomSetupActivity) captured0).onSwitchChanged(compoundButton, z);
                return;
            // Delegates to the activity's mCbListener field as it stands at the time of the
            // change, not when this listener was built.
            case 3:
                ((LedProgramCustomSetupActivity) captured0).mCbListener.onCheckedChanged(compoundButton, z);
                return;
            default:
                DevModeFragment.handleDebugParamsToggle((DevModeFragment) captured0, compoundButton, z);
                return;
        }
    }

}
