/*
 * Stand-in for SmartTable's grid format (library not served): the hooks that draw the table's
 * lines. The stand-in table has no renderer, so nothing calls them; subclasses keep their
 * overrides and the path they draw with.
 */
package com.bin.david.form.data.format.grid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class BaseGridFormat {
    protected Path path = new Path();

    /** Draws the outer border of the table. */
    public void drawTableBorderGrid(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /** Draws the left and top lines of a cell. */
    public void drawLeftAndTopGrid(Canvas canvas, Rect rect, Paint paint) {
        path.reset();
        path.moveTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        canvas.drawPath(path, paint);
    }
}
