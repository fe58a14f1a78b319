package com.obdadex.roxs2.fragment.game.sequenceplus;

import H4.f2_2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Keeps the rows passed in by the result table; both overrides below are left empty, so they draw
 * nothing.
 */
public final class TableBorderDrawer extends f2_2 {
    public final ArrayList rows;

    public TableBorderDrawer(ArrayList list) {
        this.rows = list;
        this.c = new Path();
    }

    // 不绘制表格外边框
    @Override
    public final void n(Canvas canvas, int left, int top, int right, int bottom, Paint paint) {
    }

    // 不绘制
    @Override
    public final void l(Canvas canvas, Rect rect, Paint paint) {
    }
}
