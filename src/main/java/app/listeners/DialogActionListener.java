/*
 * Serves as a PromptDialog button listener: each click is routed by type, and the handler gets the
 * dialog and the clicked view.
 */
package app.listeners;

/** Routes a PromptDialog button click to the handler selected by type. */
public final class DialogActionListener implements android.view.View.OnClickListener {
    public final int type;
    public final com.obdadex.roxs2.view.dialog.PromptDialog dialog;

    public DialogActionListener(com.obdadex.roxs2.view.dialog.PromptDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Type 2 only dismisses the dialog, allowing state loss; every type above 2, and any
        // negative type, reaches ProfileFragment's sign-out handler.
        switch (type) {
            case 0: com.obdadex.roxs2.activity.AddAthleteActivity.dismissPromptDialog(dialog, view); return;
            case 1: com.obdadex.roxs2.activity.game.common.ChooseGroupNewActivity.dismissPromptDialog(dialog, view); return;
            case 2: dialog.dismissAllowingStateLoss(); return;
            default: com.obdadex.roxs2.fragment.tab.more.ProfileFragment.dismissSignOutPrompt(dialog, view); return;
        }
    }

}
