/*
 * Maps values to pixels with xOf, and pixels back to values with valueAt, over a track inset by
 * one thumb radius at each end. ACTION_DOWN picks the thumb a gesture moves and stores the choice
 * in draggingMin; later moves reuse it. Each update clamps against the other thumb, so selectedMin
 * never exceeds selectedMax. onRangeChanged fires on the down and on every move, and
 * onRangeSelected fires on up or cancel.
 */
package com.obdadex.roxs2.view.xui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for XUI's XRangeSlider (XUI is not served): a horizontal slider with two thumbs
 * that select a whole-number range between minValue and maxValue. Dragging moves the nearer
 * thumb; the listener hears each change and the end of a drag.
 */
public class XRangeSlider extends View {
    public int minValue = 5;
    public int maxValue = 120;
    /**
     * Field initialisers run in order, so the selection starts as the full 5..120 range.
     */
    private int selectedMin = minValue;
    private int selectedMax = maxValue;
    private RangeChangeListener listener;
    private boolean draggingMin;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are set from dp in the constructor: 10 dp thumbs and a 4 dp track.
     */
    private final float thumbRadius;
    private final float trackHeight;

    public XRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackHeight = 4 * density;
    }

    public void setOnRangeSliderListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public int getSelectedMin() {
        return selectedMin;
    }

    public int getSelectedMax() {
        return selectedMax;
    }

    /**
     * Each end is kept within minValue..maxValue, and min never passes max.
     */
    public void setSelectedRange(int min, int max) {
        selectedMax = Math.max(minValue, Math.min(maxValue, max));
        selectedMin = Math.max(minValue, Math.min(selectedMax, min));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 20 thumb radii wide by 3 high, 200 dp by 30 dp, within the parent's limits.
        setMeasuredDimension(resolveSize((int) (thumbRadius * 20), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    /**
     * The inset keeps a thumb at either end drawn whole.
     */
    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        // At least 1 px, so valueAt never divides by zero on a very narrow view.
        return Math.max(1f, getWidth() - getPaddingRight() - thumbRadius - left());
    }

    private float xOf(int value) {
        // With 5..120 on a 230 px track starting at 30, value 62 lands at 30 + 230 × 57 / 115 =
        // 144. Math.max stops equal min and max from dividing by zero.
        return left() + trackWidth() * (value - minValue) / Math.max(1, maxValue - minValue);
    }

    private int valueAt(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - left()) / trackWidth()));
        // Clamps x to the track and rounds the fraction to a whole value: halfway along 5..120
        // gives 5 + round(57.5) = 63.
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left(), cy - trackHeight / 2, left() + trackWidth(), cy + trackHeight / 2, paint);
        paint.setColor(Color.rgb(0x2d, 0x9c, 0xdb));
        canvas.drawRect(xOf(selectedMin), cy - trackHeight / 2, xOf(selectedMax), cy + trackHeight / 2, paint);
        canvas.drawCircle(xOf(selectedMin), cy, thumbRadius, paint);
        canvas.drawCircle(xOf(selectedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled slider returns false and leaves the touch to other views.
        if (!isEnabled()) return false;
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins, and a tie goes to max. The exception is when both thumbs
                // share a value and the touch is left of it, so min can still be pulled down.
                draggingMin = Math.abs(event.getX() - xOf(selectedMin)) < Math.abs(event.getX() - xOf(selectedMax))
                        || (selectedMin == selectedMax && value < selectedMin);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nearer thumb at once
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                if (listener != null) listener.onRangeChanged(this, selectedMin, selectedMax);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both report the final range once.
                if (listener != null) listener.onRangeSelected(this, selectedMin, selectedMax);
                return true;
            default:
                return true;
        }
    }

    public interface RangeChangeListener {
        default void onRangeChanged(XRangeSlider slider, int min, int max) {
        }

        default void onRangeSelected(XRangeSlider slider, int min, int max) {
        }
    }
}
