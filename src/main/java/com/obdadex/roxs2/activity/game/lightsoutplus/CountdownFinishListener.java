/*
 * Runs when a group's ready countdown ends: it clears the countdown's prefix text, starts the
 * group's action if the group has not started yet, and hides the ready time when the activity
 * reports isAllGroup. The int kind picks the types the adapter and group are cast to, 0 for the
 * lights-out-plus screen and any other value for the OpenReact3 screen. The held countdown view is
 * the one whose prefix is cleared, so it should be the view that fired the callback.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class CountdownFinishListener implements CountdownView.OnTimerFinishListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    /**
     * The view whose prefix text is reset when the countdown ends.
     */
    public final CountdownView countdownView;
    public final GameGroup group;
    public final int position;

    public CountdownFinishListener(RecyclerView.Adapter groupAdapter, CountdownView countdownView, GameGroup group, int position, int kind) {
        this.kind = kind;
        this.adapter = groupAdapter;
        this.countdownView = countdownView;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                GameLightsOutPlusActivity.GroupAdapter groupAdapter = (GameLightsOutPlusActivity.GroupAdapter) this.adapter;
                groupAdapter.getClass();
                // Removes the prefix shown during the countdown before anything else happens to
                // the group.
                this.countdownView.setPrefixText("");
                final LightsOutPlusGameGroup group = (LightsOutPlusGameGroup) this.group;
                // A group that has already started is left alone, so a late finish callback does
                // not start its action a second time.
                if (!group.started) {
                    final GameLightsOutPlusActivity gameLightsOutPlusActivity = groupAdapter.activity;
                    final int position = this.position;
                    gameLightsOutPlusActivity.startAction(group, position);
                }
                // Ready time is hidden only when isAllGroup returns true; otherwise it stays
                // visible.
                if (groupAdapter.activity.isAllGroup()) {
                    groupAdapter.activity.hideReadyTime();
                    return;
                }
                return;
            default:
                // Same steps as the lights-out-plus branch, applied to the OpenReact3 activity and
                // group types.
                GameOpenReact3Activity.GroupAdapter groupAdapter2 = (GameOpenReact3Activity.GroupAdapter) this.adapter;
                groupAdapter2.getClass();
                this.countdownView.setPrefixText("");
                final OpenReact3GameGroup group2 = (OpenReact3GameGroup) this.group;
                if (!group2.started) {
                    final GameOpenReact3Activity gameOpenReact3Activity = groupAdapter2.activity;
                    final int position = this.position;
                    gameOpenReact3Activity.startAction(group2, position);
                }
                if (groupAdapter2.activity.isAllGroup()) {
                    groupAdapter2.activity.hideReadyTime();
                    return;
                }
                return;
        }
    }
}
