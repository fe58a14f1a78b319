/*
 * Immutable wrapper that stores a single SubRoxs reference at construction and exposes it through
 * a getter.
 */
package com.obdadex.roxs2.model.event;

import com.obdadex.roxs2.ble.model.SubRoxs;

public class GroupStatusChange
{
    private final SubRoxs subRoxs;

    public GroupStatusChange(SubRoxs subRoxs)
    {
        this.subRoxs = subRoxs;
    }

    public SubRoxs getSubRoxs()
    {
        return this.subRoxs;
    }
}
