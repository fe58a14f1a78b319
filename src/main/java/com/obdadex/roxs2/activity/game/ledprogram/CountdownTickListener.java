/*
 * Shows a group's countdown as elapsed time, updating a progress bar and a text label on each tick
 * of a CountdownView.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdadex.roxs2.view.CountdownView;

import app.layout2.SequenceViewHelper;
import app.util3.TimeFormats;

public final class CountdownTickListener implements CountdownView.OnTimerTickListener {
    public final GameLedProgramActivity.GroupAdapter activity;
    public final ProgressBar progressBar;
    public final TextView timeText;

    public CountdownTickListener(GameLedProgramActivity.GroupAdapter activity, ProgressBar progressBar, TextView timeText) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.timeText = timeText;
    }

    @Override
    public final void onTick(int tick) {
        // 已经过去的时间 = 倒计时总长 - 剩余
        int elapsed = this.activity.activity.mRestTime - tick;
        // The bar is set to the elapsed value, so it grows as tick falls. With mRestTime 30 and
        // tick 10, progress becomes 20, and the label shows that same 20 formatted by
        // SequenceViewHelper.formatInches. A tick above mRestTime gives a negative value.
        this.progressBar.setProgress(elapsed);
        String text = SequenceViewHelper.formatInches(elapsed);
        this.timeText.setText(text);
    }

}
