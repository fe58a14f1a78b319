/*
 * Wheel view that claims drag gestures for itself: on press, move and release it asks the parent
 * chain not to intercept, passes the event to the wheel's own handling and reports it consumed.
 */
package com.obdadex.roxs2.view.wheel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obdadex.roxs2.view.wheel.view.WheelView;

public class SWheelView extends WheelView {
    public SWheelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN
         || action == MotionEvent.ACTION_UP
         || action == MotionEvent.ACTION_MOVE) {
            // Keep scrolling parents from stealing the wheel's drag.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            // Any other action, such as a cancel, is reported as unhandled and never reaches the
            // wheel's own touch handling.
            return false;
        }
        super.onTouchEvent(event);
        return true;
    }
}
