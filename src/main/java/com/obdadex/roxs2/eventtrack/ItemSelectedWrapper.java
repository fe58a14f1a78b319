/*
 * Wraps an adapter view's selection listener. A new selection goes to the delegate first and is
 * then reported through trackItemClick, the same way as an item click.
 */
package com.obdadex.roxs2.eventtrack;

import android.view.View;
import android.widget.AdapterView;

public final class ItemSelectedWrapper implements AdapterView.OnItemSelectedListener {
    public final AdapterView.OnItemSelectedListener delegate;

    public ItemSelectedWrapper(AdapterView.OnItemSelectedListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.delegate != null) {
            this.delegate.onItemSelected(parent, view, position, id);
        }
        EventTrackPrivate.trackItemClick(parent, view, position);
    }

    /**
     * Clearing the selection is passed on to the delegate but is never tracked.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        if (this.delegate != null) {
            this.delegate.onNothingSelected(parent);
        }
    }
}
