package com.obdadex.roxs2.model.event;

import scan.DeviceSearchResult;

public class OnDeviceFounded
{
    /**
     * One search result, fixed at construction and returned unchanged.
     */
    private final DeviceSearchResult device;

    public OnDeviceFounded(DeviceSearchResult device)
    {
        this.device = device;
    }

    public DeviceSearchResult getDevice()
    {
        return this.device;
    }
}
