package app.post;

import app.picker.SelectionDialog;

import com.obdadex.roxs2.activity.ota.NewOtaDialogActivity;

/**
 * A Runnable posted to a handler or a view. The kind picks both the action and the type target is
 * cast to, so a mismatched pair throws ClassCastException inside run.
 */
public final class PostedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PostedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            // The file name is resent after a failed name reply, as OldOtaDialogActivity does
            // through UiTaskRunnable selector 0.
            case 2: NewOtaDialogActivity.sendFileName(((NewOtaDialogActivity.OtaCallback) target).activity); break;
            // Once every group has been laid out hidden, the dialog opens on the first button and
            // its group.
            default: { SelectionDialog dialog = (SelectionDialog) target; SelectionDialog.selectGroup(dialog, dialog.firstButton, dialog.firstGroup); break; }
        }
    }
}
