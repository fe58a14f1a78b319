/*
 * Draws the adapter's items as rows of itemHeight pixels around a centre row, with the position
 * held as initPosition plus a pixel offset, totalScrollY. Touch moves totalScrollY directly. When
 * a gesture ends without a fling, smoothScroll works out the distance to the nearest row boundary
 * and schedules a ScrollTask every 10 ms on the single-thread executor. The future field holds
 * that task, so a new touch, snap or setCurrentItem cancels it first. getHandler returns the
 * WheelHandler instead of the view's own handler, and onItemSelected notifies both listeners. The
 * executor is shut down on detach and rebuilt on attach.
 */
package com.obdadex.roxs2.view.wheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.wheel.WheelChangeListener;
import app.wheel.WheelFlingListener;
import app.wheel.WheelSettleListener;
import app.wheel2.ScrollTask;
import app.wheel2.WheelHandler;

import com.obdadex.roxs2.view.wheel.adapter.WheelAdapter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Vertical picker wheel: shows itemsVisibleCount rows of the adapter, the middle one selected.
 * Drags move totalScrollY; a fling runs FlingTask and every scroll ends in ScrollTask, which
 * snaps to the nearest row and has WheelHandler report the selection.
 */
public class WheelView extends View {
    public enum ACTION {CLICK, FLING, DAGGLE}

    /**
     * When true, indices wrap modulo the item count in getCurrentItem and onDraw, and drags are
     * not clamped at the ends.
     */
    public boolean isLoop = false;
    /**
     * Runs scroll tasks one at a time off the main thread; shutdownNow on detach ends it, so
     * onAttachedToWindow replaces it.
     */
    public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * The scheduled scroll task, if any; cancelFuture cancels it and clears this field.
     */
    public ScheduledFuture<?> future;
    public WheelSettleListener itemSelectedListener;
    public WheelChangeListener indexSelectedListener;

    /**
     * Returned by getHandler, so anything that asks this view for its handler gets a WheelHandler
     * bound to it.
     */
    private final WheelHandler handler = new WheelHandler(this);
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private int itemsVisibleCount = 5;
    /**
     * Item index shown in the centre when totalScrollY is 0.
     */
    private int initPosition;
    /**
     * Scroll distance in pixels from initPosition; dragging up adds to it, and positive values
     * move toward higher indices.
     */
    private int totalScrollY;
    /**
     * Row height in pixels, twice the text size; every conversion between index and pixels
     * multiplies or divides by it.
     */
    private float itemHeight;
    private boolean fixNum = true;
    private float lastY;

    public WheelView(final Context context) {
        this(context, null);
    }

    public WheelView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        paint.setTextAlign(Paint.Align.CENTER);
        // The default 18 sp size also gives itemHeight its first non-zero value before any measure
        // or draw.
        setTextSize(18f);
    }

    public void setAdapter(final WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * For example 4 becomes 5, and 5 stays 5.
     */
    public void setItemsVisibleCount(final int count) {
        // Odd, so the selected row sits in the middle.
        itemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    /**
     * Text size in sp; the row height follows it.
     */
    public void setTextSize(final float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        // For example, a 36 px text size gives 72 px rows.
        itemHeight = paint.getTextSize() * 2f;
        requestLayout();
        invalidate();
    }

    /**
     * With fixNum on (the default), numbers below 10 are shown with two digits ("05").
     */
    public void setFixNum(final boolean fixNum) {
        this.fixNum = fixNum;
        invalidate();
    }

    public void setCyclic(final boolean cyclic) {
        isLoop = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(final WheelSettleListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnWheelChangeListener(final WheelChangeListener listener) {
        indexSelectedListener = listener;
    }

    public final int getCurrentItem() {
        final int count = getItemsCount();
        if (count <= 0) return 0;
        // Rounds the scroll to whole rows: with initPosition 3, 100 px rows and totalScrollY 260,
        // round(2.6) is 3, so the index is 6. With 5 items, looping gives ((6 % 5) + 5) % 5 = 1
        // (and -7 gives 3), while non-looping clamps to 4. An empty or missing adapter gives 0.
        final int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) return ((index % count) + count) % count;
        return Math.max(0, Math.min(count - 1, index));
    }

    public final void setCurrentItem(final int index) {
        // Stops any running fling or snap first, so it cannot move totalScrollY after the reset;
        // only the lower end is clamped here, and getCurrentItem wraps or clamps against the
        // count.
        cancelFuture();
        initPosition = Math.max(0, index);
        totalScrollY = 0;
        invalidate();
    }

    public final int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public final int getInitPosition() {
        return initPosition;
    }

    public final float getItemHeight() {
        return itemHeight;
    }

    public final int getTotalScrollY() {
        return totalScrollY;
    }

    public final void setTotalScrollY(final int totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public final void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            // cancel(true) interrupts the task if it is running.
            future.cancel(true);
            future = null;
        }
    }

    public final void cancelTask() {
        cancelFuture();
    }

    /**
     * Snaps to the nearest row; the ScrollTask's end reports the selection.
     */
    public final void smoothScroll(final ACTION action) {
        cancelFuture();
        // Distance past the last row boundary, kept in 0..itemHeight even for negative scrolls,
        // then turned into the shorter move to a boundary. With 100 px rows, 260 gives 60, so +40
        // to 300; 230 gives -30, to 200; -30 gives 70, so +30 to 0.
        float offset = ((totalScrollY % itemHeight) + itemHeight) % itemHeight;
        offset = offset > itemHeight / 2f ? itemHeight - offset : -offset;
        // Starts at once and repeats every 10 ms on the executor thread, receiving the rounded
        // pixel distance to cover.
        future = executor.scheduleWithFixedDelay(new ScrollTask(this, Math.round(offset)), 0L, 10L, TimeUnit.MILLISECONDS);
    }

    /**
     * Called on the main thread once a scroll has settled.
     */
    public final void onItemSelected() {
        if (itemSelectedListener != null) itemSelectedListener.onWheelSettled();
        if (indexSelectedListener != null) indexSelectedListener.onItemSelected(getCurrentItem());
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        float textWidth = 0f;
        // Only the first 1000 items are measured, which keeps the cost bounded for large adapters.
        for (int i = 0; i < getItemsCount() && i < 1000; i++) {
            textWidth = Math.max(textWidth, paint.measureText(itemText(i)));
        }
        // Adds one row height of margin on each side of the widest text; resolveSize fits it to
        // the parent's spec.
        final int width = resolveSize((int) (textWidth + itemHeight * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        final int height = resolveSize((int) (itemHeight * itemsVisibleCount) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int count = getItemsCount();
        if (count == 0) return;
        // floor, not truncation, keeps offset in 0..itemHeight for negative scrolls: -30 with 100
        // px rows gives scrolledRows -1 and offset 70.
        final int scrolledRows = (int) Math.floor(totalScrollY / itemHeight);
        final float offset = totalScrollY - scrolledRows * itemHeight;
        final float centerY = getHeight() / 2f;
        final float centerX = getWidth() / 2f;
        // One extra row on each side, so rows sliding in at the edges are drawn; 5 visible rows
        // give half 3, which draws rows -3..3.
        final int half = itemsVisibleCount / 2 + 1;
        // ascent is negative, so this shift centres the glyphs on y instead of sitting them on the
        // baseline.
        final float textOffset = (paint.descent() + paint.ascent()) / 2f;
        for (int row = -half; row <= half; row++) {
            int index = initPosition + scrolledRows + row;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            final float y = centerY + row * itemHeight - offset;
            // 0 at the centre, growing to 1 at half rows away; alpha then fades from 255 to a
            // floor of 51, e.g. distance 0.5 gives 127.
            final float distance = Math.abs(y - centerY) / (itemHeight * half);
            final boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setColor(selected ? Color.BLACK : Color.GRAY);
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
            canvas.drawText(itemText(index), centerX, y - textOffset, paint);
        }
    }

    private String itemText(final int index) {
        final Object item = adapter.getItem(index);
        // With fixNum on, 5 becomes "05", while 12 and -3 are shown as they are. Callers reach
        // this only with a non-empty adapter, so adapter is not null here.
        if (fixNum && item instanceof Integer && (Integer) item >= 0 && (Integer) item < 10) {
            return "0" + item;
        }
        return String.valueOf(item);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every event goes to the detector first; when it returns true for an up or cancel, the
        // default branch starts no snap.
        final boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling or snap, so the finger takes over from the current
                // position.
                cancelFuture();
                lastY = event.getRawY();
                if (indexSelectedListener != null) indexSelectedListener.onScrollStarted(this);
                break;
            case MotionEvent.ACTION_MOVE:
                final float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += (int) dy;
                if (!isLoop) {
                    // Allow a quarter row past either end; ScrollTask then snaps back.
                    final float top = -initPosition * itemHeight - itemHeight / 4f;
                    // With initPosition 2, 10 items and 100 px rows, the scroll stays within
                    // -225..725.
                    final float bottom = (getItemsCount() - 1 - initPosition) * itemHeight + itemHeight / 4f;
                    totalScrollY = (int) Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Covers up, cancel and any other action: the wheel snaps to the nearest row
                // unless the detector took the event.
                if (!flung) smoothScroll(ACTION.DAGGLE);
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces an executor shut down by an earlier detach, so a reattached view can schedule
        // scrolls again.
        if (executor.isShutdown()) executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFuture();
        executor.shutdownNow();
    }
}
