package com.obdadex.roxs2.activity.game.indicator;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdadex.roxs2.view.CountdownView;

import app.layout2.SequenceViewHelper;

/* Shared callback: countdown tick, critical section and cursor function, each using the three held objects differently. */
/* The critical-section and cursor-function kinds are in DroppedEventsLoaderLibraryCopies. */
public final class DroppedEventsLoader implements CountdownView.OnTimerTickListener {
    /**
     * The meaning of the three fields depends on which callback is used. apply needs first = n_2,
     * second = a mutable Map and third = b4.a_2.a_3. execute needs first = d4.b_2, second = Y3.s
     * and third = Y3.n_2. onTick needs first = GroupAdapter, second = ProgressBar and third =
     * TextView.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DroppedEventsLoader(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onTick(int tick) {
        // The remaining time is the total rest time minus elapsed ticks. For example, 30 − 12 = 18
        // goes to both the bar and the label.
        int restTime = GameIndicatorActivity.getRestTime(((GameIndicatorActivity.GroupAdapter) this.first).activity) - tick;
        ((ProgressBar) this.second).setProgress(restTime);
        ((TextView) this.third).setText(SequenceViewHelper.formatInches(restTime));
    }
}
