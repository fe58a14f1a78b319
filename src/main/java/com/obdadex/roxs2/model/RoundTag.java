/*
 * Pairs a round number with a selected flag and builds a two-line label from the interval_round
 * string resource.
 */
package com.obdadex.roxs2.model;

import android.content.Context;

import com.obdadex.roxs2.R;

public class RoundTag {
    private int round;
    private boolean selected;

    public RoundTag(int round, boolean selected) {
        this.round = round;
        this.selected = selected;
    }

    public String getDisplayRound(Context context) {
        // round is zero-based here: round 0 shows as the resource text, a newline, then 1.
        return context.getString(R.string.interval_round) + "\n" +
                (round + 1);
    }

    public int getRound() {
        return round;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
