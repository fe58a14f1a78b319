/*
 * Event value that carries the group count, a duration and a ROXs count, each copied unchanged
 * from the constructor.
 */
package com.obdadex.roxs2.model.game;

public class GameEventGroupsDuration extends AbsGameEventValue {
    public int groups;
    public int duration;
    public int ROXsCount;

    public GameEventGroupsDuration(int groups, int duration, int ROXsCount) {
        this.groups = groups;
        this.duration = duration;
        this.ROXsCount = ROXsCount;
    }
}
