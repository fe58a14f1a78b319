/*
 * Keeps the last value passed to setRoundsSet, after the parent has handled it, and reports it as
 * the default round count; the value is 0 until set.
 */
package com.obdadex.roxs2.model.bodycontrol;

import com.obdadex.roxs2.model.game.param.BaseParameters;

public class BaseRoundsParameters extends BaseParameters {
    private static final long serialVersionUID = -7197299830089297221L;

    private int rounds;

    @Override
    public int getDefRoundsSet() {
        return rounds;
    }

    @Override
    public void setRoundsSet(int rounds) {
        super.setRoundsSet(rounds);
        this.rounds = rounds;
    }
}
