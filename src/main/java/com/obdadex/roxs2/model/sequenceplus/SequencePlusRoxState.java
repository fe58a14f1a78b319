/*
 * Tracks what one sub-rox is currently showing: its color, timeout, the timestamp of the last sent
 * event and whether a tap is awaited. The constructor and later updates both go through
 * setRoxState, while resetData clears only the timestamp and the wait flag.
 */
package com.obdadex.roxs2.model.sequenceplus;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class SequencePlusRoxState implements Serializable {
    /**
     * The sub-rox is fixed for the life of the object; only its state changes.
     */
    private final SubRoxs subRoxs;
    private String color;

    private long sendEventTS;
    private double timeout;
    private boolean waitTap;

    private static final long serialVersionUID = 7778402906693044906L;

    public SequencePlusRoxState(SubRoxs subRoxs, String color, double timeout, long sendEventTS, boolean waitTap) {
        this.subRoxs = subRoxs;
        this.setRoxState(color, timeout, sendEventTS, waitTap);
    }

    public String getColor() {
        return this.color;
    }
    public long getSendEventTS() {
        return this.sendEventTS;
    }
    public SubRoxs getSubRoxs() {
        return this.subRoxs;
    }

    public double getTimeout() {
        return this.timeout;
    }

    public boolean isWaitTap() {
        return this.waitTap;
    }

    public void resetData() {
        // Color and timeout stay as last set.
        this.sendEventTS = 0;
        this.waitTap = false;
    }

    public void setRoxState(String color, double timeout, long sendEventTS, boolean waitTap) {
        this.color = color;
        this.timeout = timeout;
        this.sendEventTS = sendEventTS;
        this.waitTap = waitTap;
    }
}
