/*
 * Wraps an expandable list's child-click listener. It reports the group and child positions to
 * EventTrackPrivate before the delegate runs. The delegate's return value decides whether the
 * click counts as handled, and false is returned when there is no delegate.
 */
package com.obdadex.roxs2.eventtrack;

import android.view.View;
import android.widget.ExpandableListView;

public final class ChildClickWrapper implements ExpandableListView.OnChildClickListener {
    public final ExpandableListView.OnChildClickListener delegate;

    public ChildClickWrapper(ExpandableListView.OnChildClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        EventTrackPrivate.trackExpandableListClick(parent, view, groupPosition, childPosition);
        if (this.delegate != null) {
            return this.delegate.onChildClick(parent, view, groupPosition, childPosition, id);
        }
        return false;
    }
}
