/*
 * Immutable MAC and int index pair; note that the constructor takes mac first, then index.
 */
package com.obdadex.roxs2.model.event;

public class SubRoxsDisconnectedNotify
{
    private final int index;
    private final String mac;

    public SubRoxsDisconnectedNotify(String mac, int index)
    {
        this.mac = mac;
        this.index = index;
    }

    public int getIndex()
    {
        return this.index;
    }

    public String getMac()
    {
        return this.mac;
    }
}
