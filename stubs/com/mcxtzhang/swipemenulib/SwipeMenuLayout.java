/*
 * Stand-in for SwipeDelMenuLayout's SwipeMenuLayout (library not served): a list row whose first
 * child is the content (full width) and whose other children are menu buttons laid out to its
 * right. Swiping left opens the menu, swiping right or quickClose closes it; only one row is open
 * at a time (opening one closes the one before).
 */
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeMenuLayout extends ViewGroup {
    private static SwipeMenuLayout viewCache;

    private final int touchSlop;
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean swiping;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs is only passed on to ViewGroup. The library reads its swipeEnable, ios and leftSwipe
     * attributes from it, while this stub reads none and always opens the menu by a swipe to the
     * left.
     */
    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** The row whose menu is open, or null. */
    public static SwipeMenuLayout getViewCache() {
        return viewCache;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == 0) {
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                menuWidth += child.getMeasuredWidth();
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + childWidth, height);
            left += childWidth;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                swiping = false;
                if (viewCache != null && viewCache != this) {
                    viewCache.quickClose();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE: {
                float dx = lastX - ev.getX();
                lastX = ev.getX();
                if (swiping || Math.abs(ev.getX() - downX) > touchSlop) {
                    swiping = true;
                    int x = (int) Math.max(0, Math.min(menuWidth, getScrollX() + dx));
                    scrollTo(x, 0);
                    return true;
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens or closes only on whether more than half the menu is showing,
                    // and it jumps there at once with scrollTo. The library also weighs fling
                    // velocity and animates the move.
                    if (getScrollX() > menuWidth / 2) {
                        expand();
                    } else {
                        quickClose();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void expand() {
        scrollTo(menuWidth, 0);
        viewCache = this;
    }

    /** Closes this row's menu at once (if it is the open one). */
    public void quickClose() {
        if (this == viewCache) {
            viewCache.scrollTo(0, 0);
            viewCache = null;
        } else {
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this == viewCache) {
            viewCache = null;
        }
        super.onDetachedFromWindow();
    }
}
