/*
 * Stand-in for MPAndroidChart's ScatterDataSet (library not served; no renderer): a labelled
 * series of points and the look the app gives it (shape, size, colour, value and highlight
 * drawing).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

/**
 * Stores a label, its points and look settings; the default shape is CIRCLE, where
 * MPAndroidChart's default is SQUARE, and the colour starts at 0 (transparent) rather than the
 * library's light blue.
 */
public class ScatterDataSet implements IScatterDataSet {
    private final String label;
    private final List<Entry> values;
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.CIRCLE;
    private float shapeSize = 15f;
    private int color;
    private boolean drawValues = true;
    private boolean drawHorizontalHighlight = true;
    private boolean drawVerticalHighlight = true;

    public ScatterDataSet(String label, List<Entry> values) {
        this.label = label;
        this.values = values;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        this.shape = shape;
    }

    public ScatterChart.ScatterShape getScatterShape() {
        return shape;
    }

    public void setScatterShapeSize(float size) {
        this.shapeSize = size;
    }

    public float getScatterShapeSize() {
        return shapeSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        this.drawHorizontalHighlight = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        this.drawVerticalHighlight = enabled;
    }
}
