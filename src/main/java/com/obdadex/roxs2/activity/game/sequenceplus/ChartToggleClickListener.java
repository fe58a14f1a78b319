/*
 * On click, flips one group's chart-visibility flag and asks the activity's adapter to rebind that
 * row so the change is drawn.
 */
package com.obdadex.roxs2.activity.game.sequenceplus;

import android.view.View;

import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;

public final class ChartToggleClickListener implements View.OnClickListener {

    public final GameSequencePlusActivity.GroupAdapter holder;
    public final SequencePlusGameGroup group;
    public final int position;

    public ChartToggleClickListener(int position, GameSequencePlusActivity.GroupAdapter adapter, SequencePlusGameGroup group) {
        this.holder = adapter;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        GameSequencePlusActivity.GroupAdapter adapter = this.holder;
        // The shared group object is changed in place. The adapter sees the new flag only when the
        // row is rebound on the next line.
        this.group.isShowChart = !this.group.isShowChart;
        // This refreshes the row index captured at construction, not an index looked up again at
        // click time.
        GameSequencePlusActivity.getAdapter(adapter.activity).notifyItemChanged(this.position);
    }
}
