/*
 * Holds one public, writable boolean flag set by the constructor.
 */
package com.obdadex.roxs2.model.event;

public class SessionStopGameAfter
{
    public boolean isNormalEnd;

    public SessionStopGameAfter(boolean isNormalEnd)
    {
        this.isNormalEnd = isNormalEnd;
    }
};
