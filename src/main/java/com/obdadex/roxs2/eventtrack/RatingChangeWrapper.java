/*
 * Wraps a RatingBar change listener. An exception from the delegate is caught and passed to
 * Logger3.e. Every rating change is then tracked, whether or not fromUser is set.
 */
package com.obdadex.roxs2.eventtrack;

import android.widget.RatingBar;

import app.log.Logger3;

public final class RatingChangeWrapper implements RatingBar.OnRatingBarChangeListener {
    public final RatingBar.OnRatingBarChangeListener delegate;

    public RatingChangeWrapper(RatingBar.OnRatingBarChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            if (this.delegate != null) {
                this.delegate.onRatingChanged(ratingBar, rating, fromUser);
            }
        } catch (Exception ignore) {
            Logger3.e("WrapperOnRatingBarChangeListener#onRatingChanged", ignore);
        }
        EventTrackPrivate.trackViewOnClick(ratingBar);
    }
}
