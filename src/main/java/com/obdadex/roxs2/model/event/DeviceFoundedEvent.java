/*
 * Public-field holder pairing a bluetooth-library SearchResult with a caller-supplied long
 * timestamp; both fields remain writable.
 */
package com.obdadex.roxs2.model.event;

import com.inuker.bluetooth.library.SearchResult;

public class DeviceFoundedEvent
{
    public SearchResult searchResult;
    public long timestamp;

    public DeviceFoundedEvent(long timestamp, SearchResult searchResult)
    {
        this.timestamp = timestamp;
        this.searchResult = searchResult;
    }
};
