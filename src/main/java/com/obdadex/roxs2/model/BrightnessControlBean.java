/*
 * Serializable holder that pairs a SubRoxs with an LedPacket and a long time value; the
 * constructor sets all three together, and each can later be read or replaced on its own.
 */
package com.obdadex.roxs2.model;

import app.mivoro.LedPacket;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

/**
 * Serializing an instance succeeds only if the SubRoxs and LedPacket it holds are themselves
 * serializable or null.
 */
public class BrightnessControlBean implements Serializable {
    private static final long serialVersionUID = -143216618305446126L;
    private SubRoxs subRoxs;
    private LedPacket led2;
    private long time;

    public BrightnessControlBean(SubRoxs subRoxs, LedPacket led2, long time) {
        this.subRoxs = subRoxs;
        this.led2 = led2;
        this.time = time;
    }

    public LedPacket getLed2() {
        return led2;
    }

    public SubRoxs getSubRoxs() {
        return subRoxs;
    }

    public long getTime() {
        return time;
    }

    public void setLed2(LedPacket led2) {
        this.led2 = led2;
    }

    public void setSubRoxs(SubRoxs subRoxs) {
        this.subRoxs = subRoxs;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
