/*
 * Handles the end of a group's ready-time countdown. It blanks the countdown's prefix text and
 * starts the group's action if the group has not started yet. Kind 0 routes to the memory screen
 * and any other value to sequence-plus, and the adapter and group are cast to the matching types.
 */
package com.obdadex.roxs2.activity.game.memory;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class MemoryFinishListener implements CountdownView.OnTimerFinishListener {

    public MemoryFinishListener(RecyclerView.Adapter adapter, CountdownView countdownView, GameGroup g, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.countdownView = countdownView;
        this.group = g;
        this.position = position;
    }

    public final RecyclerView.Adapter adapter;
    public final CountdownView countdownView;
    public final int position;
    public final GameGroup group;
    public final int kind;

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                GameMemoryActivity.GroupAdapter groupAdapter = (GameMemoryActivity.GroupAdapter) adapter;
                //ReadyTime finished.. Round Time starts...
                countdownView.setPrefixText("");
                GameMemoryActivity ac = groupAdapter.activity;
                // The shared ready-time display is hidden only when the activity reports it is in
                // all-group mode.
                if (ac.isAllGroup()) {
                    ac.hideReadyTime();
                }
                MemoryGameGroup g = (MemoryGameGroup) group;
                // The started check keeps a group from being started twice when the countdown
                // finishes after the group is already running.
                if (!g.started) {
                    ac.startAction(g, position);
                }
                break;
            default:
                GameSequencePlusActivity.GroupAdapter sp_g = (GameSequencePlusActivity.GroupAdapter) adapter;
                //ReadyTime finished.. Round Time starts...
                countdownView.setPrefixText("");
                SequencePlusGameGroup g_s = (SequencePlusGameGroup) group;
                // Unlike the memory branch, sequence-plus starts the group before deciding whether
                // to hide the ready time.
                if (!g_s.started) {
                    GameSequencePlusActivity.startActionForGroup(sp_g.activity, g_s, position);
                }
                boolean b = GameSequencePlusActivity.isAllGroupOf(sp_g.activity);
                if (b) {
                    GameSequencePlusActivity.hideReadyTimeOf(sp_g.activity);
                }
                break;
        }
    }
}
