/*
 * Immutable wrapper that holds one SubRoxs reference set at construction.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.ble.model.SubRoxs;

public class SubRoxsConnected
{
    private final SubRoxs subRoxs;

    public SubRoxsConnected(SubRoxs subRoxs)
    {
        this.subRoxs = subRoxs;
    }

    public SubRoxs getSubRoxs()
    {
        return this.subRoxs;
    }
}
