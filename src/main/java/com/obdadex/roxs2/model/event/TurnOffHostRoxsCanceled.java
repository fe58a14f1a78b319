/*
 * hostMac is public and non-final, so callers can change it after construction even though a
 * getter exists.
 */
package com.obdadex.roxs2.model.event;

public class TurnOffHostRoxsCanceled
{
    public String hostMac;

    public TurnOffHostRoxsCanceled(String hostMac)
    {
        this.hostMac = hostMac;
    }

    public String getHostMac()
    {
        return this.hostMac;
    }
}
