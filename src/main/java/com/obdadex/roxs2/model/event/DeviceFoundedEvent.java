package com.obdadex.roxs2.model.event;

import scan.DeviceSearchResult;

/**
 * Pairs a search result with a caller-supplied timestamp; both fields stay public and writable.
 */
public class DeviceFoundedEvent
{
    public DeviceSearchResult searchResult;
    public long timestamp;

    public DeviceFoundedEvent(long timestamp, DeviceSearchResult searchResult)
    {
        this.timestamp = timestamp;
        this.searchResult = searchResult;
    }
};
