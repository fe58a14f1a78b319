/*
 * Dispatches a click on a PromptDialog by an action code fixed at construction. Some codes hand
 * the dialog and the clicked view to a static handler on a screen class, while others just dismiss
 * the dialog.
 */
package app.ui.dialog;

import android.view.View;

import com.obdadex.roxs2.activity.game.order.OrderCustomSetupActivity;
import com.obdadex.roxs2.activity.video.ChooseGroupDrillActivity;
import com.obdadex.roxs2.fragment.tab.more.MoreFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.OtaFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final PromptDialog dialog;

    public DialogClickListener(PromptDialog dialog, int action) {
        super();
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                ChooseGroupDrillActivity.dismissPromptDialog(this.dialog, view);
                return;
            }
            case 1: {
                OrderCustomSetupActivity.onPromptDismiss(this.dialog, view);
                return;
            }
            case 2: {
                // Codes 2 and 4 run identical bodies: they only dismiss, allowing state loss, and
                // call no handler.
                this.dialog.dismissAllowingStateLoss();
                return;
            }
            case 3: {
                OtaFragment.onPromptDialogClick(this.dialog, view);
                return;
            }
            case 4: {
                this.dialog.dismissAllowingStateLoss();
                return;
            }
            // Every code outside 0 to 4, negatives included, goes to MoreFragment's handler.
            default: {
                MoreFragment.onPromptDialogClick(this.dialog, view);
            }
        }
    }
}
