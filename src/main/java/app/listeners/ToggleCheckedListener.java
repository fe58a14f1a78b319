/*
 * Dispatches checked changes by kind. It forwards them to AssignResultsActivity or
 * DevModeFragment, switches AthletePickerDialog2 to mode 0 when checked, or changes the alpha of a
 * ROXsView5 image.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.obdadex.roxs2.activity.AssignResultsActivity;
import com.obdadex.roxs2.fragment.dev.DevModeFragment;
import com.obdadex.roxs2.view.ROXsView5;
import app.athletes.AthletePickerDialog2;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object captured0;

    public ToggleCheckedListener(int kind, Object captured0) {
        this.kind = kind;
        this.captured0 = captured0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                AssignResultsActivity.onTeamTabChanged((AssignResultsActivity) captured0, compoundButton, z);
                return;
            case 1:
                ROXsView5 roxsView = (ROXsView5) captured0;
                // Checked makes the image fully opaque and unchecked dims it to 40% alpha. Both
                // states are set explicitly, so the view's earlier alpha never carries over.
                if (z) {
                    roxsView.image.setAlpha(1.0f);
                    return;
                } else {
                    roxsView.image.setAlpha(0.4f);
                    return;
                }
            case 2:
                AthletePickerDialog2 athletePickerDialog2 = (AthletePickerDialog2) captured0;
                // Only the checked transition selects mode 0. The unchecked branch does nothing
                // except throw on a null dialog.
                if (z) {
                    athletePickerDialog2.selectMode(0);
                    return;
                } else {
                    athletePickerDialog2.getClass();
                    return;
                }
            default:
                DevModeFragment.handleShowNetworkToggle((DevModeFragment) captured0, compoundButton, z);
                return;
        }
    }

}
