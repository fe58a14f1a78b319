/*
 * Sends a click to one of seven handlers, chosen by the integer type given at construction,
 * casting the stored listener object to the class that handler expects. Types 0 to 4 pass the
 * fragment and the clicked view straight through, and any type above 5 falls to the default
 * TurnOnOrOffFragment handler. The caller must pair each type with an object of the matching
 * class, because a mismatch fails at the cast with ClassCastException.
 */
package com.obdadex.roxs2.fragment.dev;

import android.view.View;

import app.listeners.MultiEventRouter;

import com.obdadex.roxs2.fragment.tab.more.ProfileFragment;
import com.obdadex.roxs2.fragment.tab.more.TurnOnOrOffFragment;
import com.obdadex.roxs2.fragment.tab.more.settings.EnableCardioCageFragment;
import com.obdadex.roxs2.view.dialog.ConfirmDialog;

public final class ConfirmDismissListener implements View.OnClickListener {
    public final  int                            type;
    public final  View.OnCreateContextMenuListener listener;

    public ConfirmDismissListener(View.OnCreateContextMenuListener listener, int type) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The type selects the target class, so the value chosen when the listener is built fixes
        // which cast runs on every click.
        switch (this.type) {
            case 0:
                DeviceFoundedFragment.onNavRightClick((DeviceFoundedFragment) this.listener, view);
                return;
            case 1:
                LedTestFragment.onLoadPresetsClick((LedTestFragment) this.listener, view);
                return;
            case 2:
                Mp3ControlFragment.onPlayClick((Mp3ControlFragment) this.listener, view);
                return;
            case 3:
                SoundTestFragment.invokeStartClick((SoundTestFragment) this.listener, view);
                return;
            case 4:
                EnableCardioCageFragment.onEnableClick((EnableCardioCageFragment) this.listener, view);
                return;
            case 5:
                // For type 5 the stored object is a ConfirmDialog, and the click is forwarded only
                // when the dialog holds a confirm listener.
                ConfirmDialog dialog = (ConfirmDialog) this.listener;
                ConfirmDialog.OnConfirmListener listener = dialog.listener;
                if (listener != null) {
                    // The dialog's listener must be a MultiEventRouter whose target is a
                    // ProfileFragment; that fragment receives the dialog itself rather than the
                    // clicked view.
                    ProfileFragment.onCancelConfirmed((ProfileFragment) ((MultiEventRouter) listener).target, dialog);
                }
                return;
            default:
                TurnOnOrOffFragment.onDoneClick((TurnOnOrOffFragment) this.listener, view);
                return;
        }
    }
}
