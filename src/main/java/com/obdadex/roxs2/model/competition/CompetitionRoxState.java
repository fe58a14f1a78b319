/*
 * Tracks one Rox in a round: its SubRoxs, the color sent, a timeout and the send timestamp. Its
 * state is 0 for initial, 1 for waiting for a tap or 2 for delaying.
 */
package com.obdadex.roxs2.model.competition;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.io.Serializable;

public class CompetitionRoxState implements Serializable {

    private static final long serialVersionUID = 1935698940661111223L;

    // 字段
    public SubRoxs subRoxs;
    public String color;
    public double timeout;
    public long sendEventTS;

    // 状态
    private int state;
    /** 初始 */
    public void setStateInitial() {
        state = 0;
    }
    /** 延时 */
    public void setStateDelayIng() {
        state = 2;
    }

    public boolean isInitial() { return state == 0; }
    public boolean isWaitTap() { return state == 1; }
    public boolean isDelayIng() { return state == 2; }


    public CompetitionRoxState(SubRoxs subRoxs, String color, double timeout, long sendEventTS){
        this.subRoxs = subRoxs;
        this.color = color;
        this.timeout = timeout;
        this.sendEventTS = sendEventTS;

        state = 1;
    }

    /**
     * Like the constructor, assigning a color, timeout and timestamp always moves the state to
     * waiting for a tap, which has no setter of its own.
     */
    public void setRoxState(String color, double timeout, long sendEventTS){

        this.color = color;
        this.timeout = timeout;
        this.sendEventTS = sendEventTS;

        state = 1;
    }
}
