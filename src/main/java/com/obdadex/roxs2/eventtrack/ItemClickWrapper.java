/*
 * Wraps an adapter view's item-click listener and tracks the clicked position after the delegate
 * runs. There is no catch here, so an exception from the delegate skips the tracking call.
 */
package com.obdadex.roxs2.eventtrack;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickWrapper implements AdapterView.OnItemClickListener {
    public final AdapterView.OnItemClickListener delegate;

    public ItemClickWrapper(AdapterView.OnItemClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.delegate != null) {
            this.delegate.onItemClick(parent, view, position, id);
        }
        EventTrackPrivate.trackItemClick(parent, view, position);
    }
}
