/*
 * Dispatches checked changes by kind. It forwards them to AssignResultsActivity or
 * LedTestFragment, selects AthletePickerDialog2 mode 1, or keeps a DeactivateOrderDialog's checks
 * consistent. captured0 is declared as View.OnCreateContextMenuListener, so each host must
 * implement that interface.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import com.obdadex.roxs2.fragment.dev.LedTestFragment;
import app.athletes.AthletePickerDialog2;
import app.picker.DeactivateOrderDialog;

public final class ToggleStateListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final View.OnCreateContextMenuListener captured0;

    public ToggleStateListener(View.OnCreateContextMenuListener captured0, int kind) {
        this.kind = kind;
        this.captured0 = captured0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onClassTabChanged((AssignResultsActivity) captured0, compoundButton, z);
                return;
            case 1:
                AthletePickerDialog2 athletePickerDialog2 = (AthletePickerDialog2) captured0;
                if (z) {
                    athletePickerDialog2.selectMode(1);
                    return;
                } else {
                    athletePickerDialog2.getClass();
                    return;
                }
            case 2:
                DeactivateOrderDialog deactivateOrderDialog = (DeactivateOrderDialog) captured0;
                // When this box is checked while numberDialog reports fewer than 2,
                // deactivateAllCheck is cleared. For example, 1 clears it, while 2 or more leaves
                // it as is. Unchecking never touches it.
                if (z && deactivateOrderDialog.numberDialog.getNumber() < 2) {
                    deactivateOrderDialog.deactivateAllCheck.setChecked(false);
                }
                // Runs on every change, checked or not, after the adjustment above.
                deactivateOrderDialog.updateDeactivateOrderStatus();
                return;
            default:
                LedTestFragment.onLinkChanged((LedTestFragment) captured0, compoundButton, z);
                return;
        }
    }

}
