/*
 * Tracks one device's progress through three states, along with the last signal sent to it and the
 * send timestamp. Construction and setRoxState both record a signal and time and set the state to
 * waiting for a tap; the two setters move it to delaying or initial, and the is methods report
 * which one holds.
 */
package com.obdadex.roxs2.model.ledprogram;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class LedProgramRoxState implements Serializable {
    private static final long serialVersionUID = -266036592549945265L;

    /**
     * Only these three values are ever assigned to state.
     */
    private static final int INITIAL = 0;
    private static final int WAIT_TAP = 1;
    private static final int DELAY_ING = 2;

    public SubRoxs subRoxs;
    public String signal;
    public long sendEventTS;

    private int state;

    public LedProgramRoxState(SubRoxs subRoxs, String signal, long sendEventTS) {
        this.subRoxs = subRoxs;
        this.signal = signal;
        this.sendEventTS = sendEventTS;
        state = WAIT_TAP;
    }

    public SubRoxs getSubRoxs() {
        return subRoxs;
    }

    public String getSignal() {
        return signal;
    }

    public long getSendEventTS() {
        return sendEventTS;
    }

    public boolean isDelayIng() {
        return state == DELAY_ING;
    }

    public boolean isInitial() {
        return state == INITIAL;
    }

    public boolean isWaitTap() {
        return state == WAIT_TAP;
    }

    public void setRoxState(String signal, long sendEventTS) {
        this.signal = signal;
        this.sendEventTS = sendEventTS;
        state = WAIT_TAP;
    }

    public void setStateDelayIng() {
        state = DELAY_ING;
    }

    public void setStateInitial() {
        state = INITIAL;
    }
}
