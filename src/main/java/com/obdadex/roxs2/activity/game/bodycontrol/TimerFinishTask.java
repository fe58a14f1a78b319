/*
 * Runs when a CountdownView timer finishes for one adapter row, and kind picks which game screen
 * the stored owner and group belong to. With kind 0, a body-control group's rest countdown ends
 * and its next round starts. Any other kind ends a sequence-plus group's round; the three-argument
 * constructor always sets kind to 1. Both paths then refresh the row at position so the list
 * redraws it.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import app.log.Logger3;

import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class TimerFinishTask implements CountdownView.OnTimerFinishListener {
    public final int kind;
    public final Object owner;
    public final int position;
    public final Object group;

    public TimerFinishTask(Object owner, Object group, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.group = group;
        this.position = position;
    }

    public TimerFinishTask(int position, GameSequencePlusActivity.GroupAdapter owner, SequencePlusGameGroup group) {
        this.kind = 1;
        this.owner = owner;
        this.position = position;
        this.group = group;
    }

    @Override
    public void onFinish() {
        // owner and group are cast according to kind, so a kind that does not match the objects
        // passed in throws ClassCastException.
        switch (kind) {
            case 0: {
                GameBodyControlActivity.GameBodyControlAdapter adapter = (GameBodyControlActivity.GameBodyControlAdapter) owner;
                BodyControlGameGroup group = (BodyControlGameGroup) this.group;
                // The rest flag is cleared before the round starts and before notifyItemChanged,
                // so the rebind reads the updated flag.
                group.countdownRestIn = false;
                adapter.activity.startRoundByStartCondition(group, position);
                adapter.notifyItemChanged(position);
                break;
            }
            default: {
                GameSequencePlusActivity.GroupAdapter groupAdapter = (GameSequencePlusActivity.GroupAdapter) owner;
                Logger3.debug("OnTimerFinish position = [" + this.position + "]");
                GameSequencePlusActivity.endRoundForGroup(groupAdapter.activity, (SequencePlusGameGroup) this.group);
                groupAdapter.notifyItemChanged(position);
                break;
            }
        }
    }
}
