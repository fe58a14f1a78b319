/*
 * Handles secondary buttons on a PromptDialog. Kinds 0, 5 and 6 just dismiss it with state loss
 * allowed. Kinds 1 to 4 and any other value hand the dialog and clicked view to a screen's static
 * handler. The dialog is fixed at construction, so each instance serves exactly one dialog.
 */
package app.brightness;

import android.view.View;

import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;
import com.obdadex.roxs2.fragment.game.base.BasePresetOwnFragment;
import com.obdadex.roxs2.fragment.tab.more.diagnostics.DiagnosisFragment;
import com.obdadex.roxs2.fragment.tab.setup.CardiocageFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;

/**
 * Click listener for prompt dialog buttons; {@code kind} selects the handler.
 */
public final class PromptDialogClickListener implements View.OnClickListener {

    public final int kind;

    public final PromptDialog dialog;

    /**
     * The dialog comes first and the kind second. The missing-game prompt's cancel button uses
     * kind 0.
     */
    public PromptDialogClickListener(PromptDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                this.dialog.dismissAllowingStateLoss();
                break;
            }
            case 1: {
                MainActivity.dismissAuthFailedDialog(this.dialog, v);
                break;
            }
            case 2: {
                NewOtaDialogActivity.onPromptDismissClick(this.dialog, v);
                break;
            }
            case 3: {
                BaseCustomSetupActivity.onPromptDismiss(this.dialog, v);
                break;
            }
            case 4: {
                BasePresetOwnFragment.dismissDeleteDialog(this.dialog, v);
                break;
            }
            case 5: {
                this.dialog.dismissAllowingStateLoss();
                break;
            }
            case 6: {
                // DiagnosisFragment's send-confirm cancel: it only dismisses the dialog.
                this.dialog.dismissAllowingStateLoss();
                break;
            }
            // Every kind outside 0 to 6 goes to the cardio cage handler.
            default: {
                CardiocageFragment.dismissPromptInternal(this.dialog, v);
                break;
            }
        }
    }
}
