/*
 * Draws pageCount dots of 4dp radius, centred in a row, with the dot at position in dark gray and
 * the rest in gray; setPosition triggers a redraw.
 */
package com.obdadex.roxs2.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager: one per page, the current page's dot darker than the others. The screens set
 * pageCount after the pager's adapter; IndicatorPageListener moves the current dot.
 */
public class ViewPagerIndicator extends View {
    public int pageCount;
    public int position;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a cell four radii wide, and at least one cell is reserved so the view
        // keeps a size when there are no pages.
        int width = (int) (Math.max(pageCount, 1) * radius * 4);
        int height = (int) (radius * 4);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the row: a width of 200 with three pages and radius 8 gives a 96-wide row, with
        // dots at 68, 100 and 132.
        float start = (getWidth() - pageCount * radius * 4) / 2 + radius * 2;
        for (int i = 0; i < pageCount; i++) {
            // A position outside 0..pageCount-1 darkens no dot.
            paint.setColor(i == position ? Color.DKGRAY : Color.GRAY);
            canvas.drawCircle(start + i * radius * 4, getHeight() / 2f, radius, paint);
        }
    }
}
