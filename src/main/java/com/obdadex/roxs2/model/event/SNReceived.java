/*
 * Immutable MAC and serial pair, with an optional index that only the three-argument constructor
 * sets.
 */
package com.obdadex.roxs2.model.event;

public class SNReceived
{
    private final String mac;
    private final String sn;
    private int index;

    /**
     * index stays 0 with this constructor, so it cannot be told apart from an explicit index of 0.
     */
    public SNReceived(String mac, String sn)
    {
        this.mac = mac;
        this.sn = sn;
    }

    public SNReceived(String mac, String sn, int index)
    {
        this.mac = mac;
        this.sn = sn;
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

    public String getSn()
    {
        return this.sn;
    }

    /**
     * Builds JSON-shaped text without escaping; for example, {"mac":"AA","sn":"S1","index":3}.
     */
    public String toString()
    {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("{\"mac\":\"");
        localStringBuilder.append(this.mac);
        localStringBuilder.append("\",\"sn\":\"");
        localStringBuilder.append(this.sn);
        localStringBuilder.append("\",\"index\":");
        localStringBuilder.append(this.index);
        localStringBuilder.append('}');
        return localStringBuilder.toString();
    }
}
