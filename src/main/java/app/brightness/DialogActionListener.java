/*
 * Routes a prompt-dialog button click to a handler chosen by an integer code that is fixed when
 * the listener is built, so one listener class serves dialogs owned by several screens. Each
 * branch passes the dialog and the clicked view to a static method on the owning screen, except
 * code 0, which only dismisses the dialog.
 */
package app.brightness;

import android.view.View;

import com.obdadex.roxs2.activity.game.base.BaseCustomSetupActivity;
import com.obdadex.roxs2.activity.game.session.GameSessionActivity;
import com.obdadex.roxs2.activity.video.VideoDetailsActivity;
import com.obdadex.roxs2.fragment.tab.create.MyPresetsFragmentWeb;
import com.obdadex.roxs2.fragment.user.SendEmailFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog;

public final class DialogActionListener implements View.OnClickListener {
    public final PromptDialog dialog;
    public final int action;

    public DialogActionListener(PromptDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismissAllowingStateLoss();
                return;
            case 1:
                VideoDetailsActivity.dismissFailureDialog(dialog, view);
                return;
            case 2:
                BaseCustomSetupActivity.onFailureDialogOk(dialog, view);
                return;
            case 3:
                GameSessionActivity.dismissBackDialogInternal(dialog, view);
                return;
            case 4:
                SendEmailFragment.dismissPromptDialog(dialog, view);
                return;
            // Any code outside 0 to 4, negative values included, falls through to the
            // presets-fragment handler.
            default:
                MyPresetsFragmentWeb.dismissPromptDialog(dialog, view);
                return;
        }
    }
}
