/*
 * Countdown finish callback whose behaviour depends on type: 0 ends a body control round, and any
 * other value restarts a target practice round after its rest period. The adapter and the group
 * are stored as general types and cast in onFinish, so type must match the adapter and group
 * given. position is fixed when the listener is built and is used to refresh that row.
 */
package com.obdadex.roxs2.activity.game.bodycontrol;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.model.bodycontrol.BodyControlGameGroup;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class CountdownFinishAction implements CountdownView.OnTimerFinishListener {
    public final int type;
    public final RecyclerView.Adapter adapter;
    public final GameGroup group;
    public final int position;

    public CountdownFinishAction(RecyclerView.Adapter adapter, GameGroup group, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        switch (type) {
            case 0: {
                GameBodyControlActivity.GameBodyControlAdapter adapter = (GameBodyControlActivity.GameBodyControlAdapter) this.adapter;
                GameBodyControlActivity activity = adapter.activity;
                BodyControlGameGroup group = (BodyControlGameGroup) this.group;
                // endRound runs before the row refresh, so the redraw shows the ended round.
                activity.endRound(group, true);
                adapter.notifyItemChanged(position);
                break;
            }
            default: {
                // TargetPractice: rest countdown finished
                GameTargetPracticeActivity.GameTargetPracticeAdapter adapter = (GameTargetPracticeActivity.GameTargetPracticeAdapter) this.adapter;
                TargetPracticeGameGroup group = (TargetPracticeGameGroup) this.group;
                // Both flags are cleared before startRoundByStartCondition, so the restarted round
                // does not begin in the rest or ended state.
                group.countdownRestIn = false;
                group.endRound = false;
                adapter.activity.startRoundByStartCondition(group, position);
                adapter.notifyItemChanged(position);
                break;
            }
        }
    }
}
