package com.obdadex.roxs2.activity.game.bodycontrol;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.layout2.SequenceViewHelper;

import com.obdadex.roxs2.view.CountdownView;

/**
 * The rest countdown's tick: store is the row's adapter, event its ProgressBar and context its
 * TextView. (The datatransport half of this merged class is in TransportEventInsertCallbackLibraryCopies.)
 */
public final class TransportEventInsertCallback implements CountdownView.OnTimerTickListener {
    public final Object store;
    public final Object event;
    public final Object context;

    public TransportEventInsertCallback(Object store, Object event, Object context) {
        this.store = store;
        this.event = event;
        this.context = context;
    }

    @Override
    public void onTick(int remainingTime) {
        // This is the elapsed rest time: the total from getRestTime minus what the countdown still
        // has left, e.g. 30 - 12 = 18.
        int restTime = ((GameBodyControlActivity.GameBodyControlAdapter) store).activity.mRestTime - remainingTime;

        ProgressBar progressBar = (ProgressBar) event;
        progressBar.setProgress(restTime);

        String restTimeText = SequenceViewHelper.formatInches(restTime);
        TextView tvRestTime = (TextView) context;
        tvRestTime.setText(restTimeText);
    }
}
