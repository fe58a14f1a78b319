package com.obdadex.roxs2.view.chart;

import highlight.ScatterHighlighter;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.ScatterChart;

public class MyScatterChart extends ScatterChart
{
	public MyScatterChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Runs the superclass setup first, then installs a ScatterHighlighter as F, giving it a
	 * two-element point buffer and a back-reference to this chart.
	 */
	@Override
	public final void f()
	{
		super.f();
		ScatterHighlighter highlighter = new ScatterHighlighter(I, H);
		highlighter.mPointBuffer = new float[2];
		highlighter.mChart = this;
		F = highlighter;
	}
}
