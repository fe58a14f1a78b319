/*
 * Reacts to a countdown view finishing by clearing the group's rest-countdown flag, then either
 * requesting an RFID scan or starting the round by its start condition, and finally refreshing
 * that group's row. The int kind decides which screen's types the held adapter and group are cast
 * to: 0 means the lights-out-plus screen and any other value the OpenReact3 screen, so kind must
 * match the objects passed in or the casts throw ClassCastException.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.lightsoutplus.LightsOutPlusGameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.view.CountdownView;

public final class CountdownEndListener implements CountdownView.OnTimerFinishListener {
    /**
     * Selects the switch branch in onFinish; only 0 is treated specially and every other value
     * takes the OpenReact3 branch.
     */
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final GameGroup group;
    /**
     * Adapter position of the group's row, reused both to start the round and to refresh that row.
     */
    public final int position;

    public CountdownEndListener(RecyclerView.Adapter groupAdapter, GameGroup group, int position, int kind) {
        this.kind = kind;
        this.adapter = groupAdapter;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        switch (this.kind) {
            case 0:
                GameLightsOutPlusActivity.GroupAdapter groupAdapter = (GameLightsOutPlusActivity.GroupAdapter) this.adapter;
                // Dereferences the adapter so a null adapter fails here, before the group's flag
                // is changed.
                groupAdapter.getClass();
                LightsOutPlusGameGroup group = (LightsOutPlusGameGroup) this.group;
                // The flag is cleared first so the group no longer counts as resting when the scan
                // or round start runs.
                group.countdownRestIn = false;
                boolean scanToStart = group.scanToStart;
                int position = this.position;
                GameLightsOutPlusActivity gameLightsOutPlusActivity = groupAdapter.activity;
                // With scan-to-start the round waits for an RFID scan; otherwise it starts
                // directly from the group's start condition.
                if (scanToStart) {
                    gameLightsOutPlusActivity.sendRfidScanCmd(group);
                } else {
                    gameLightsOutPlusActivity.startRoundByStartCondition(group, position);
                }
                // Rebinds the row after the state changes so it shows the cleared rest flag and
                // the new round state.
                groupAdapter.notifyItemChanged(position);
                return;
            default:
                GameOpenReact3Activity.GroupAdapter groupAdapter2 = (GameOpenReact3Activity.GroupAdapter) this.adapter;
                groupAdapter2.getClass();
                OpenReact3GameGroup group2 = (OpenReact3GameGroup) this.group;
                group2.countdownRestIn = false;
                boolean scanToStart2 = group2.scanToStart;
                int position2 = this.position;
                GameOpenReact3Activity gameOpenReact3Activity = groupAdapter2.activity;
                if (scanToStart2) {
                    gameOpenReact3Activity.sendRfidScanCmd(group2);
                } else {
                    gameOpenReact3Activity.startRoundByStartCondition(group2, position2);
                }
                groupAdapter2.notifyItemChanged(position2);
                return;
        }
    }
}
