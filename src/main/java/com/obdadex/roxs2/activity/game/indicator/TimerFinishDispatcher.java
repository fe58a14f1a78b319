/*
 * A single finish listener for two screens that picks its behaviour by the constructor used. For
 * an indicator group it clears the rest-countdown flag, then either asks for an RFID scan or
 * starts the next round by the group's start condition. For an LED program group it ends the
 * round. Either way, the row at position is rebound afterwards.
 */
package com.obdadex.roxs2.activity.game.indicator;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.ledprogram.GameLedProgramActivity;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.indicator.IndicatorGameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.view.CountdownView;
import app.log.Logger3;

public final class TimerFinishDispatcher implements CountdownView.OnTimerFinishListener {
    /* 0 = indicator group, 1 = LED program group */
    public final int type;
    public final RecyclerView.Adapter adapter;
    public final GameGroup group;
    public final int position;

    /**
     * Indicator constructor; sets type 0 so onFinish takes the indicator branch.
     */
    public TimerFinishDispatcher(int position, GameIndicatorActivity.GroupAdapter adapter, IndicatorGameGroup group) {
        this.type = 0;
        this.adapter = adapter;
        this.group = group;
        this.position = position;
    }

    /**
     * LED program constructor; its argument order differs, with the adapter first.
     */
    public TimerFinishDispatcher(GameLedProgramActivity.GroupAdapter adapter, int position, LedProgramGameGroup group) {
        this.type = 1;
        this.adapter = adapter;
        this.position = position;
        this.group = group;
    }

    @Override
    public final void onFinish() {
        switch (this.type) {
            case 0:
                GameIndicatorActivity.GroupAdapter groupAdapter = (GameIndicatorActivity.GroupAdapter) this.adapter;
                IndicatorGameGroup indicatorGameGroup = (IndicatorGameGroup) this.group;
                // Cleared first, so the rebind below sees the group as no longer resting.
                indicatorGameGroup.countdownRestIn = false;
                int i10 = this.position;
                GameIndicatorActivity gameIndicatorActivity = groupAdapter.activity;
                if (indicatorGameGroup.scanToStart) {
                    gameIndicatorActivity.sendRfidScanCmd(indicatorGameGroup);
                } else {
                    GameIndicatorActivity.startGroupRoundByStartCondition(gameIndicatorActivity, indicatorGameGroup, i10);
                }
                groupAdapter.notifyItemChanged(i10);
                return;
            // Any type other than 0 is treated as an LED program group, and only the second
            // constructor, with type 1, produces that.
            default:
                GameLedProgramActivity.GroupAdapter groupAdapter2 = (GameLedProgramActivity.GroupAdapter) this.adapter;
                int i11 = this.position;
                Logger3.log("OnTimerFinish position = [" + i11 + "]");
                groupAdapter2.activity.endRound((LedProgramGameGroup) this.group, true);
                groupAdapter2.notifyItemChanged(i11);
                return;
        }
    }
}
