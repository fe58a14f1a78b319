/*
 * Drives a progress bar and a text label from countdown ticks, showing time elapsed rather than
 * time remaining, measured against the activity's mRestTime total.
 */
package com.obdadex.roxs2.activity.game.targetpractice;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.layout2.SequenceViewHelper;

import com.obdadex.roxs2.view.CountdownView;

public final class CountdownProgressListener implements CountdownView.OnTimerTickListener {
    public final GameTargetPracticeActivity.GameTargetPracticeAdapter owner;
    public final ProgressBar progressBar;
    public final TextView timeLabel;

    public CountdownProgressListener(GameTargetPracticeActivity.GameTargetPracticeAdapter owner, ProgressBar progressBar, TextView timeLabel) {
        this.owner = owner;
        this.progressBar = progressBar;
        this.timeLabel = timeLabel;
    }

    @Override
    public final void onTick(int remainingSeconds) {
        // Elapsed is the total minus the remaining time: with mRestTime 30 and 12 seconds left,
        // the bar moves to 18 and the label shows 18 as formatted by SequenceViewHelper.
        int elapsed = this.owner.activity.mRestTime - remainingSeconds;
        this.progressBar.setProgress(elapsed);
        String formatted = SequenceViewHelper.formatInches(elapsed);
        this.timeLabel.setText(formatted);
    }
}
