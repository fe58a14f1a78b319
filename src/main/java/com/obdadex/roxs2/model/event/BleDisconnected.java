package com.obdadex.roxs2.model.event;

/**
 * Posted when the BLE link to a hub or pod drops.
 */
public class BleDisconnected
{
    private String mac;

    public BleDisconnected(String mac)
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
