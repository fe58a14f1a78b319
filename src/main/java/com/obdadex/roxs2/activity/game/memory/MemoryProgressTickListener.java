/*
 * Turns each countdown tick into elapsed time for a progress bar and its text label. It subtracts
 * the ticked remaining time from the screen's rest time, taking the rest time from the memory
 * activity when kind is 0 and from sequence-plus otherwise.
 */
package com.obdadex.roxs2.activity.game.memory;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.view.CountdownView;

import app.layout2.SequenceViewHelper;

public final class MemoryProgressTickListener implements CountdownView.OnTimerTickListener {

    public final RecyclerView.Adapter adapter;
    public final ProgressBar progressBar;
    public final TextView timeText;
    public final int kind;

    public MemoryProgressTickListener(RecyclerView.Adapter adapter, ProgressBar progressBar, TextView timeText, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.progressBar = progressBar;
        this.timeText = timeText;
    }

    @Override
    public final void onTick(int time) {
        switch (kind) {
            case 0:
                GameMemoryActivity.GroupAdapter groupAdapter = (GameMemoryActivity.GroupAdapter) adapter;
                // Elapsed time is the rest time minus the remaining time. For example, a rest time
                // of 30 and a tick of 12 gives 18 for both the bar and the formatted text.
                int pb = groupAdapter.activity.mRestTime - time;
                progressBar.setProgress(pb);
                String s = SequenceViewHelper.formatInches(pb);
                timeText.setText(s);
                break;
            default:
                GameSequencePlusActivity.GroupAdapter groupAdapter_s = (GameSequencePlusActivity.GroupAdapter) adapter;
                // Same calculation, but the rest time comes from the sequence-plus activity
                // through its static accessor.
                int pb_s = GameSequencePlusActivity.getRestTime(groupAdapter_s.activity) - time;
                progressBar.setProgress(pb_s);
                String s_s = SequenceViewHelper.formatInches(pb_s);
                timeText.setText(s_s);
                break;
        }
    }


}
