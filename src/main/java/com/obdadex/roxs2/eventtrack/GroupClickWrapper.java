/*
 * Wraps an expandable list's group-click listener. It tracks the click first and then lets the
 * delegate decide whether the click is consumed.
 */
package com.obdadex.roxs2.eventtrack;

import android.view.View;
import android.widget.ExpandableListView;

public final class GroupClickWrapper implements ExpandableListView.OnGroupClickListener {
    public final ExpandableListView.OnGroupClickListener delegate;

    public GroupClickWrapper(ExpandableListView.OnGroupClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // A child position of -1 marks this as a group click, because group and child clicks share
        // one tracking method.
        EventTrackPrivate.trackExpandableListClick(parent, view, groupPosition, -1);
        if (this.delegate != null) {
            return this.delegate.onGroupClick(parent, view, groupPosition, id);
        }
        // Without a delegate, returning false leaves the list's default
        // expand and collapse in place.
        return false;
    }
}
