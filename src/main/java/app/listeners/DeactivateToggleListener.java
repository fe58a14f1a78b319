/*
 * Serves several switches and dispatches on kind to AssignResultsActivity, AthletePickerDialog2,
 * DeactivateOrderDialog or DevModeFragment. The DeactivateOrderDialog branch keeps that dialog's
 * two order buttons in step with the switch and updates its status. The picker branch reacts only
 * to being checked.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import com.google.android.material.chip.Chip;
import app.athletes.AthletePickerDialog2;
import app.log.Logger3;
import app.picker.DeactivateOrderDialog;

public final class DeactivateToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object captured0;

    public DeactivateToggleListener(int kind, Object captured0) {
        this.kind = kind;
        this.captured0 = captured0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onKidsTabChanged((AssignResultsActivity) captured0, compoundButton, z);
                return;
            case 1:
                return; // library internals: the body is in DeactivateToggleListenerLibraryCopies
            case 2:
                AthletePickerDialog2 athletePickerDialog2 = (AthletePickerDialog2) captured0;
                // Only checking switches the picker to mode 2. Unchecking changes nothing beyond
                // the null check from getClass.
                if (z) {
                    athletePickerDialog2.selectMode(2);
                    return;
                } else {
                    athletePickerDialog2.getClass();
                    return;
                }
            case 3:
                DeactivateOrderDialog deactivateOrderDialog = (DeactivateOrderDialog) captured0;
                deactivateOrderDialog.getClass();
                // The pressed state is logged with the new value because it decides below whether
                // restoreDeactivateOrder is cleared.
                Logger3.log("setDeactivateOrderStatus.setOnCheckedChangeListener: isChecked = " + z + " isPressed = " + compoundButton.isPressed());
                if (z) {
                    // Visibility 0 is View.VISIBLE, so both order buttons appear when the switch
                    // turns on.
                    deactivateOrderDialog.secondOrderButton.setVisibility(0);
                    deactivateOrderDialog.firstOrderButton.setVisibility(0);
                    // While deactivateOrder is still 0, the first button is marked selected. A
                    // nonzero order leaves the buttons' selection untouched here.
                    if (deactivateOrderDialog.deactivateOrder == 0) {
                        deactivateOrderDialog.firstOrderButton.applySelected(true);
                    }
                    // Status is recomputed only on the checked path; the unchecked path hides the
                    // buttons without calling it.
                    deactivateOrderDialog.updateDeactivateOrderStatus();
                } else {
                    // Visibility 8 is View.GONE, so the buttons also stop taking layout space.
                    deactivateOrderDialog.secondOrderButton.setVisibility(8);
                    deactivateOrderDialog.firstOrderButton.setVisibility(8);
                    // restoreDeactivateOrder is cleared only when the button reports itself
                    // pressed. A setChecked call made without a press leaves it as it was.
                    if (compoundButton.isPressed()) {
                        deactivateOrderDialog.restoreDeactivateOrder = false;
                    }
                }
                return;
            default:
                DevModeFragment.handleOtaRadicalnessToggle((DevModeFragment) captured0, compoundButton, z);
                return;
        }
    }

}
