/*
 * Runs when a group's countdown ends and moves that group's game on. Mode decides how the shared
 * adapter and group fields are cast: to the LED program types or to the target practice types. The
 * activity reached through the adapter does the work, and then only the row at position is
 * redrawn. If the mode does not match the real types of the adapter and group, the casts throw
 * ClassCastException.
 */
package com.obdadex.roxs2.activity.game.ledprogram;

import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.activity.game.targetpractice.GameTargetPracticeActivity;
import com.obdadex.roxs2.ble.model.SubRoxs;
import com.obdadex.roxs2.model.game.GameGroup;
import com.obdadex.roxs2.model.ledprogram.LedProgramGameGroup;
import com.obdadex.roxs2.model.targetpractice.TargetPracticeGameGroup;
import com.obdadex.roxs2.view.CountdownView;

// mode 0 用于 LED 程序的分组，其他用于打靶练习的分组
public final class CountdownEndAction implements CountdownView.OnTimerFinishListener {

    public final int mode;
    public final RecyclerView.Adapter adapter;
    public final GameGroup group;
    public final int position;

    public CountdownEndAction(RecyclerView.Adapter adapter, GameGroup group, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.group = group;
        this.position = position;
    }

    @Override
    public final void onFinish() {
        switch (mode){
            case 0: {
                GameLedProgramActivity.GroupAdapter groupAdapter = (GameLedProgramActivity.GroupAdapter) this.adapter;
                LedProgramGameGroup ledGroup = (LedProgramGameGroup) this.group;
                // The flag is cleared before the next step starts, so the row redrawn at the end
                // no longer reflects countdownRestIn.
                ledGroup.countdownRestIn = false;
                GameLedProgramActivity activity = groupAdapter.activity;
                // A group set to scanToStart waits on an RFID scan command instead of starting a
                // round at once. Any other group starts its next round from its start condition at
                // this position.
                if (ledGroup.scanToStart) {
                    activity.sendRfidScanCmd(ledGroup);
                } else {
                    activity.startRoundByStartCondition(ledGroup, this.position);
                }
                groupAdapter.notifyItemChanged(this.position);
                break;
            }
            // Every mode other than 0 takes this target practice path.
            default:{
                GameTargetPracticeActivity.GameTargetPracticeAdapter targetAdapter = (GameTargetPracticeActivity.GameTargetPracticeAdapter) this.adapter;
                TargetPracticeGameGroup targetGroup = (TargetPracticeGameGroup) this.group;
                GameTargetPracticeActivity activity = targetAdapter.activity;
                // The game time is up: every sub device's LED and sound are closed, then the round
                // ends as timed out.
                for (SubRoxs subRoxs : targetGroup.subRoxsList) {
                    activity.closeRoxLedMp3(subRoxs);
                }
                activity.endRound(targetGroup, true);
                // The row is redrawn only after endRound, so it shows the ended state.
                targetAdapter.notifyItemChanged(this.position);
                break;
            }
        }


    }


}
