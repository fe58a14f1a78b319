/*
 * A SmartTable grid format with empty overrides for the outer table border and the left and top
 * grid lines, so those are not drawn. The constructor keeps the given row list and gives the base
 * format a fresh path.
 */
package com.obdadex.roxs2.fragment.game.sequenceplus;

import com.bin.david.form.data.format.grid.BaseGridFormat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

public final class TableBorderDrawer extends BaseGridFormat {
    public final ArrayList rows;

    public TableBorderDrawer(ArrayList list) {
        this.rows = list;
        this.path = new Path();
    }

    // 不绘制表格外边框
    @Override
    public final void drawTableBorderGrid(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
    }

    // 不绘制
    @Override
    public final void drawLeftAndTopGrid(Canvas canvas, Rect rect, Paint paint) {
    }
}
