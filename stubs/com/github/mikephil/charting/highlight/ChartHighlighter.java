/*
 * Stand-in for MPAndroidChart's ChartHighlighter (library not served; no renderer): the
 * highlighter a chart is given, kept with the chart it belongs to. The stand-in chart draws no
 * highlights, so nothing asks it for one.
 */
package com.github.mikephil.charting.highlight;

public class ChartHighlighter<T> {
    protected final T mChart;

    public ChartHighlighter(T chart) {
        this.mChart = chart;
    }

    public T getChart() {
        return mChart;
    }
}
