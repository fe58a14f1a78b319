/*
 * Immutable wrapper for one bluetooth-library SearchResult, exposed only through a getter rather
 * than a public field.
 */
package com.obdadex.roxs2.model.event;

import com.inuker.bluetooth.library.SearchResult;

public class OnDeviceFounded
{
    private final SearchResult device;

    public OnDeviceFounded(SearchResult device)
    {
        this.device = device;
    }

    public SearchResult getDevice()
    {
        return this.device;
    }
}
