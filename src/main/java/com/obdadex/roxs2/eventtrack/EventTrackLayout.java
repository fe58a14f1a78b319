/*
 * Sits as a child of a view group and watches touches without taking them. On each down event it
 * hit-tests, in screen coordinates, the views that share its parent and their descendants. The
 * deepest visible clickable match goes to EventTrackPrivate.trackViewOnClick, which records it as
 * a "click:" entry.
 */
package com.obdadex.roxs2.eventtrack;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Transparent layer on top of an activity's decor view: on every touch down it tracks the deepest
 * clickable view under the finger, then lets the touch pass on to the views below.
 */
public final class EventTrackLayout extends FrameLayout {
    /**
     * Reused by contains for every view it tests, so the hit test allocates no array per child.
     */
    private final int[] location = new int[2];

    public EventTrackLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() instanceof ViewGroup) {
            View touched = findClickable((ViewGroup) getParent(), event.getRawX(), event.getRawY());
            if (touched != null) {
                EventTrackPrivate.trackViewOnClick(touched);
            }
        }
        // Returning false leaves the down unconsumed, so the parent goes on offering it to the
        // other children; this layer then gets no further events of that gesture.
        return false;
    }

    private View findClickable(ViewGroup group, float x, float y) {
        View found = null;
        // Walks children from last to first, which is topmost drawn first, and stops at the first
        // match.
        for (int i = group.getChildCount() - 1; i >= 0 && found == null; i--) {
            View child = group.getChildAt(i);
            if (child == this || child.getVisibility() != VISIBLE || !contains(child, x, y)) {
                continue;
            }
            if (child instanceof ViewGroup) {
                found = findClickable((ViewGroup) child, x, y);
            }
            // A clickable group is chosen only when none of its children matched, so the deepest
            // clickable view wins.
            if (found == null && child.isClickable()) {
                found = child;
            }
        }
        return found;
    }

    private boolean contains(View view, float x, float y) {
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
