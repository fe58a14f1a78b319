/*
 * Updates a rest countdown's progress bar and label on each tick, using the activity's total rest
 * time minus the tick value. The int kind decides whether the first held object is treated as the
 * lights-out-plus or the OpenReact3 group adapter, and the other two objects must be the progress
 * bar and the text view to update.
 */
package com.obdadex.roxs2.activity.game.lightsoutplus;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.layout2.SequenceViewHelper;

import com.obdadex.roxs2.activity.game.openreact3.GameOpenReact3Activity;
import com.obdadex.roxs2.view.CountdownView;

// Shared callback class; each interface method reads the three held objects in its own way.
// The Firebase token-store and event-store kinds are in MultiCallbackLibraryCopies.
public final class MultiCallback implements CountdownView.OnTimerTickListener {
    /**
     * 0 selects the lights-out-plus adapter cast; any other value selects the OpenReact3 cast.
     */
    public final int kind;
    /**
     * Expected to be a group adapter whose activity supplies mRestTime.
     */
    public final Object primary;
    /**
     * Expected to be the ProgressBar that receives the computed rest value.
     */
    public final Object secondary;
    /**
     * Expected to be the TextView that receives the formatted rest value.
     */
    public final Object tertiary;

    public MultiCallback(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
        this.tertiary = third;
    }

    @Override
    public void onTick(int time) {
        switch (this.kind) {
            case 0:
                GameLightsOutPlusActivity.GroupAdapter groupAdapter = (GameLightsOutPlusActivity.GroupAdapter) this.primary;
                // Rest left is the activity's total rest time minus the tick value, e.g. mRestTime
                // 30 and time 12 give 18 for both the bar and the label.
                int restTime = groupAdapter.activity.mRestTime - time;
                ((ProgressBar) this.secondary).setProgress(restTime);
                ((TextView) this.tertiary).setText(SequenceViewHelper.formatInches(restTime));
                return;
            default:
                GameOpenReact3Activity.GroupAdapter groupAdapter2 = (GameOpenReact3Activity.GroupAdapter) this.primary;
                // Same calculation as the lights-out-plus branch, with mRestTime read from the
                // OpenReact3 activity.
                int restTime2 = groupAdapter2.activity.mRestTime - time;
                ((ProgressBar) this.secondary).setProgress(restTime2);
                ((TextView) this.tertiary).setText(SequenceViewHelper.formatInches(restTime2));
                return;
        }
    }
}
