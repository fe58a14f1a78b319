/*
 * Wraps a SeekBar listener. All three callbacks pass straight through to the delegate, but only
 * the end of a touch drag is tracked.
 */
package com.obdadex.roxs2.eventtrack;

import android.widget.SeekBar;

public final class SeekBarWrapper implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar.OnSeekBarChangeListener delegate;

    public SeekBarWrapper(SeekBar.OnSeekBarChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.delegate != null) {
            this.delegate.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (this.delegate != null) {
            this.delegate.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (this.delegate != null) {
            this.delegate.onStopTrackingTouch(seekBar);
        }
        // Tracking only here gives one event per drag gesture. Progress changes made in code, or
        // made during the drag, are not reported.
        EventTrackPrivate.trackViewOnClick(seekBar);
    }
}
