/*
 * Immutable wrapper around one SubRoxs, set once and read by a getter.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.ble.model.SubRoxs;

public class SubRoxsTurnOff
{
    private final SubRoxs subRoxs;

    public SubRoxsTurnOff(SubRoxs subRoxs)
    {
        this.subRoxs = subRoxs;
    }

    public SubRoxs getSubRoxs()
    {
        return this.subRoxs;
    }
}
