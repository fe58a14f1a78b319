package com.obdadex.roxs2.fragment.base;

import android.view.View;

import com.obdadex.roxs2.view.dialog.PromptDialog2;

/**
 * Routes a PromptDialog2 button click by mode. Mode 0 goes to the not-added dialog handler, and
 * every other value dismisses the dialog (AllRoxsManageFragment's manual-grouping cancel).
 */
public final class RoxsPromptClickListener implements View.OnClickListener {
    public final int mode;

    public final PromptDialog2 dialog;

    public RoxsPromptClickListener(PromptDialog2 dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BaseAddRoxsFragment.dismissNotAddedDialog(this.dialog, view);
                return;
            default:
                this.dialog.dismissAllowingStateLoss();
                return;
        }
    }
}
