/*
 * Wraps a view click listener so that each click is tracked after the delegate runs. An exception
 * from the delegate is caught and handed to Logger3.e, so it does not stop the tracking call.
 */
package com.obdadex.roxs2.eventtrack;

import android.view.View;

import app.log.Logger3;

public final class ClickWrapper implements View.OnClickListener {
    public final View.OnClickListener delegate;

    public ClickWrapper(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        try {
            if (this.delegate != null) {
                this.delegate.onClick(view);
            }
        } catch (Exception ignore) {
            Logger3.e("WrapperOnClickListener#onClick", ignore);
        }
        EventTrackPrivate.trackViewOnClick(view);
    }
}
