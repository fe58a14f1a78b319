/*
 * Wraps a CompoundButton checked-change listener. The delegate, if there is one, runs first inside
 * a try, so an exception it throws goes to Logger3.e and the change is still reported through
 * EventTrackPrivate.trackViewOnClick.
 */
package com.obdadex.roxs2.eventtrack;

import android.widget.CompoundButton;

import app.log.Logger3;

public final class CheckedChangeWrapper implements CompoundButton.OnCheckedChangeListener {
    public final CompoundButton.OnCheckedChangeListener delegate;

    public CheckedChangeWrapper(CompoundButton.OnCheckedChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            if (this.delegate != null) {
                this.delegate.onCheckedChanged(buttonView, isChecked);
            }
        } catch (Exception ignore) {
            Logger3.e("WrapperOnCheckedChangeListener#onCheckedChanged", ignore);
        }
        EventTrackPrivate.trackViewOnClick(buttonView);
    }
}
