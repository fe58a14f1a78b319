/*
 * Forwards each countdown tick to the owning activity's setReadyTime together with the row
 * position, so the activity can show that group's remaining ready time. Kind 0 casts the adapter
 * to the lights-out-plus adapter and any other value to the OpenReact3 adapter.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.view.CountdownView;

public final class ItemTickListener implements CountdownView.OnTimerTickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;

    public ItemTickListener(RecyclerView.Adapter groupAdapter, int position, int kind) {
        this.kind = kind;
        this.adapter = groupAdapter;
        this.position = position;
    }

    @Override
    public final void onTick(int time) {
        switch (this.kind) {
            case 0:
                ((GameLightsOutPlusActivity.GroupAdapter) this.adapter).activity.setReadyTime(time, this.position);
                return;
            default:
                ((GameOpenReact3Activity.GroupAdapter) this.adapter).activity.setReadyTime(time, this.position);
                return;
        }
    }
}
