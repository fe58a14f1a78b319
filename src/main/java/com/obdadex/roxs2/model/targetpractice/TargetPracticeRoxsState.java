/*
 * State of one device's light: the six-digit color that addTaps and addTarget match against three
 * fixed codes, plus a timeout.
 */
package com.obdadex.roxs2.model.targetpractice;

import java.io.Serializable;

public class TargetPracticeRoxsState implements Serializable {
    private static final long serialVersionUID = 8417779502989064147L;

    /** 灯的6位色码 */
    public String color;
    /** 灯的超时时间 */
    public int timeout;

    public TargetPracticeRoxsState(String color, int timeout) {
        this.color = color;
        this.timeout = timeout;
    }
}
