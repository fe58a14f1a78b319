package com.obdadex.roxs2.model.event;

/**
 * Posted by the OTA dialogs when updating the pod with this MAC fails.
 */
public class OtaError
{
    private String mac;

    public OtaError(String mac)
    {
        this.mac = mac;
    }

    public String getMac()
    {
        return this.mac;
    }

    public String toString()
    {
        return "{\"mac\":\"" + this.mac + "\"}";
    }
}
