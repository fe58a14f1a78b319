package com.obdadex.roxs2.view.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.highlight.ChartHighlighter;

public class MyScatterChart extends ScatterChart
{
	public MyScatterChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Runs the superclass setup first, then installs a highlighter that refers back to this chart.
	 */
	@Override
	public final void init()
	{
		super.init();
		ChartHighlighter<MyScatterChart> highlighter = new ChartHighlighter<>(this);
		setHighlighter(highlighter);
	}
}
