/*
 * Reacts to the end of a group's rest countdown in one of three game screens, chosen by kind: 0
 * for memory, 1 for open-react, and any other value for sequence-plus. Each branch casts the
 * adapter and group to the types of its screen, so a kind that does not match them fails with a
 * ClassCastException. After acting on the group, each branch refreshes the row at position so the
 * list redraws its state.
 */
package com.obdadex.roxs2.activity.game.memory;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.activity.game.sequenceplus.GameSequencePlusActivity;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.memory.MemoryGameGroup;
import com.obdadex.roxs2.model.openreact3.OpenReact3GameGroup;
import com.obdadex.roxs2.model.sequenceplus.SequencePlusGameGroup;
import com.obdadex.roxs2.view.CountdownView;

import app.log.Logger3;

public final class MemoryCountdownFinishListener implements CountdownView.OnTimerFinishListener {

    public final RecyclerView.Adapter adapter;
    public final int position;
    public final GameGroup group;
    /**
     * Selects the switch branch in onFinish and must agree with the concrete adapter and group
     * types passed in.
     */
    public final int kind;

    public MemoryCountdownFinishListener(RecyclerView.Adapter adapter, GameGroup g, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.group = g;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        switch (kind) {
            case 0:
                GameMemoryActivity.GroupAdapter groupAdapter = (GameMemoryActivity.GroupAdapter) adapter;
                MemoryGameGroup g = (MemoryGameGroup) group;
                // The rest flag is cleared before the round starts and before the row is
                // refreshed, so the rebind no longer shows the rest countdown.
                g.countdownRestIn = false;
                GameMemoryActivity activity = groupAdapter.activity;
                activity.startRoundByStartCondition(g, position);
                groupAdapter.notifyItemChanged(position);
                break;
            case 1:
                GameOpenReact3Activity.GroupAdapter openreactadapter = (GameOpenReact3Activity.GroupAdapter) adapter;
                Logger3.log("OnTimerFinish position = [" + position + "]");
                GameOpenReact3Activity.endGroupRound(openreactadapter.activity, (OpenReact3GameGroup) group, true);
                openreactadapter.notifyItemChanged(position);
                break;
            default:
                GameSequencePlusActivity.GroupAdapter sp_g = (GameSequencePlusActivity.GroupAdapter) adapter;
                SequencePlusGameGroup g_s = (SequencePlusGameGroup) group;
                g_s.countdownRestIn = false;
                // Groups that must scan to start get an RFID scan command and wait for it. Other
                // groups start their round right away.
                if (g_s.scanToStart) {
                    sp_g.activity.sendRfidScanCmd(g_s);
                } else {
                    GameSequencePlusActivity.startRoundByStartConditionOf(sp_g.activity, g_s, position);
                }
                sp_g.notifyItemChanged(position);
                break;
        }
    }

    /**
     * Fixes kind to 1 and takes typed arguments, in a different order from the general
     * constructor.
     */
    public MemoryCountdownFinishListener(GameOpenReact3Activity.GroupAdapter adapter, int position, OpenReact3GameGroup g) {
        this.kind = 1;
        this.adapter = adapter;
        this.position = position;
        this.group = g;
    }
}
