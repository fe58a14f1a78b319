/*
 * Wraps a radio group's checked-change listener. The delegate runs inside a try, so its exception
 * goes to Logger3.e. Then the whole group, not the newly checked button, is reported to
 * EventTrackPrivate.trackViewOnClick.
 */
package com.obdadex.roxs2.eventtrack;

import android.widget.RadioGroup;

import app.log.Logger3;

public final class RadioCheckedWrapper implements RadioGroup.OnCheckedChangeListener {
    public final RadioGroup.OnCheckedChangeListener delegate;

    public RadioCheckedWrapper(RadioGroup.OnCheckedChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            if (this.delegate != null) {
                this.delegate.onCheckedChanged(group, checkedId);
            }
        } catch (Exception ignore) {
            Logger3.e("WrapperRadioGroupOnCheckedChangeListener#onCheckedChanged", ignore);
        }
        EventTrackPrivate.trackViewOnClick(group);
    }
}
