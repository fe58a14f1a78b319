/*
 * Closes a captured PromptDialog. Some kinds dismiss it directly with dismissAllowingStateLoss,
 * others pass the dialog and the clicked view to a screen's static handler, and the default calls
 * the dialog's own dismissOnClick. Only the dialog is captured, so kinds that need other state go
 * through static methods that take the dialog and view.
 */
package app.listeners;

import android.view.View;

import com.obdadex.roxs2.activity.MainActivity;
import com.obdadex.roxs2.activity.game.sequenceplus.SequencePlusCustomSetupActivity;
import com.obdadex.roxs2.activity.ota.OldOtaDialogActivity;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.fragment.game.base.BaseResultDetailFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;

public final class PromptDismissClickListener implements View.OnClickListener {

    public final int kind;
    public final PromptDialog dialog;

    public PromptDismissClickListener(PromptDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // DialogFragment.dismissAllowingStateLoss does not throw if the host's state has
                // already been saved, unlike plain dismiss.
                dialog.dismissAllowingStateLoss();
                return;
            case 1:
                MainActivity.dismissAuthDeniedDialog(dialog, v);
                return;
            case 2:
                OldOtaDialogActivity.onPromptCloseClick(dialog, v);
                return;
            case 3:
                VideoDetailsActivity.dismissDialog(dialog, v);
                return;
            case 4:
                // Dismisses. Nothing creates this kind; the utilcodex call that followed (an obfuscated
                // d_2.a() that no served utilcodex class matches) is left out.
                dialog.dismissAllowingStateLoss();
                return;
            case 5:
                // SequencePlusCustomSetupActivity's copy prompt: cancel only dismisses.
                dialog.dismissAllowingStateLoss();
                return;
            case 6:
                BaseResultDetailFragment.dismissPresetFailureDialog(dialog, v);
                return;
            default:
                // Any kind above 6 lands here and leaves dismissal to the dialog itself, passing
                // the clicked view.
                dialog.dismissOnClick(v);
                return;
        }
    }

}
