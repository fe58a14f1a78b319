/*
 * Immutable holder for a single SubRoxs reference, exposed only through a getter.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.ble.model.SubRoxs;

public class SubRoxsDisconnected
{
    private final SubRoxs subRoxs;

    public SubRoxsDisconnected(SubRoxs subRoxs)
    {
        this.subRoxs = subRoxs;
    }

    public SubRoxs getSubRoxs()
    {
        return this.subRoxs;
    }
}
