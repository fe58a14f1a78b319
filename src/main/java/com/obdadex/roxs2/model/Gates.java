/*
 * Groups a list of SubRoxs with a random UUID created per instance and an int status that starts
 * as ONLINE (1).
 */
package com.obdadex.roxs2.model;

import com.obdadex.roxs2.ble.model.SubRoxs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Gates {
    public final static int OFFLINE = 0;//离线
    public final static int ONLINE = 1;//在线

    /**
     * 子ROX列表
     */
    public List<SubRoxs> roxs = new ArrayList<>();

    public UUID uuid = UUID.randomUUID();

    /**
     * 0：离线。<br>1：在线（默认）。
     */
    public int status = ONLINE;
}
