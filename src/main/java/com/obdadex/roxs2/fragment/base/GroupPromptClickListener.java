/*
 * Routes a PromptDialog2 button click by mode: 0 calls BaseAddRoxsFragment.dismissNextPageDialog,
 * and any other value calls CreateGroupsFragment.onDismissClick, each with the held dialog and the
 * clicked view.
 */
package com.obdadex.roxs2.fragment.base;

import android.view.View;

import com.obdadex.roxs2.fragment.product.CreateGroupsFragment;
import com.obdadex.roxs2.view.dialog.PromptDialog2;

public final class GroupPromptClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; it picks the handler for every click.
     */
    public final int mode;

    public final PromptDialog2 dialog;

    public GroupPromptClickListener(PromptDialog2 dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BaseAddRoxsFragment.dismissNextPageDialog(this.dialog, view);
                return;
            default:
                CreateGroupsFragment.onDismissClick(this.dialog, view);
                return;
        }
    }
}
