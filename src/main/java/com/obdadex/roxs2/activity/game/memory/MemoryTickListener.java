/*
 * Forwards each ready-time tick, with the row position, to the activity's setReadyTime. Kind 0
 * targets the memory screen and any other value the sequence-plus screen.
 */
package com.obdadex.roxs2.activity.game.memory;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.view.CountdownView;

public final class MemoryTickListener implements CountdownView.OnTimerTickListener {

    public final RecyclerView.Adapter adapter;
    public final int position;
    public final int kind;

    public MemoryTickListener(RecyclerView.Adapter adapter, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onTick(int time) {
        // The adapter cast depends on kind, so a mismatched adapter type throws.
        switch (kind) {
            case 0:
                ((GameMemoryActivity.GroupAdapter) adapter).activity.setReadyTime(time, position);
                break;
            default:
                GameSequencePlusActivity.setReadyTimeOf(((GameSequencePlusActivity.GroupAdapter) adapter).activity, time, position);
                break;
        }
    }
}
