/*
 * Stand-in for MPAndroidChart's ScatterChart (library not served): a plain view that keeps what
 * the app gives it (data, axes, legend, description, view range and settings) and draws only the
 * no-data text when it has no points. No chart renderer is rebuilt.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.ChartHighlighter;

/**
 * Extends View, while MPAndroidChart's ScatterChart is a ViewGroup. setData runs
 * notifyDataSetChanged, which here only copies the data's range into the three axes. Borders,
 * double-tap zoom and Y scaling are stored but never read, whereas in the library they change
 * drawing and touch handling.
 */
public class ScatterChart extends View {
    public enum ScatterShape {
        CIRCLE
    }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScatterData data;
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleYEnabled = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewX;
    private ChartHighlighter<?> highlighter;

    public ScatterChart(Context context) {
        this(context, null);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        noDataPaint.setColor(Color.rgb(247, 189, 51));
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        init();
    }

    /** Sets the chart up when it is made; subclasses add to it. */
    protected void init() {
        highlighter = new ChartHighlighter<>(this);
    }

    public void setHighlighter(ChartHighlighter<?> highlighter) {
        this.highlighter = highlighter;
    }

    public ChartHighlighter<?> getHighlighter() {
        return highlighter;
    }

    public void setData(ScatterData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ScatterData getData() {
        return data;
    }

    public ScatterData getScatterData() {
        return data;
    }

    /** Empties the data sets (the data object stays). */
    public void clearValues() {
        if (data != null) {
            data.clearValues();
        }
        invalidate();
    }

    /** Takes in changed data: the axes follow its range. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    public float getVisibleXRangeMaximum() {
        return visibleXRangeMaximum;
    }

    /** Scrolls the visible range so that it ends at xValue. */
    public void moveViewToX(float xValue) {
        // Only stores xValue and redraws; MPAndroidChart instead moves the viewport's left edge to
        // xValue.
        this.viewX = xValue;
        invalidate();
    }

    public float getViewX() {
        return viewX;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also draws the text when the data has no points; MPAndroidChart draws it only when data
        // is null.
        if ((data == null || data.getEntryCount() == 0) && noDataText != null && !noDataText.isEmpty()) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, noDataPaint);
        }
    }
}
