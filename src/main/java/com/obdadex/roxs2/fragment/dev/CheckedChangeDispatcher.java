/*
 * Routes a switch's checked-state change to one of two fragment handlers, chosen by the integer
 * type fixed at construction: type 0 goes to DevModeFragment.handleForceUpdateToggle and any other
 * value goes to StarnetTestFragment.onPriorityChanged. The stored fragment is cast to the class
 * that matches the type, so a mismatched pair throws ClassCastException.
 */
package com.obdadex.roxs2.fragment.dev;

import android.widget.CompoundButton;

import com.obdadex.roxs2.base.BasePopFragment;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final  int                               type;
    public final  BasePopFragment fragment;

    public CheckedChangeDispatcher(BasePopFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.type) {
            case 0:
                DevModeFragment.handleForceUpdateToggle((DevModeFragment) this.fragment, compoundButton, z);
                return;
            default:
                StarnetTestFragment.onPriorityChanged((StarnetTestFragment) this.fragment, compoundButton, z);
                return;
        }
    }
}
