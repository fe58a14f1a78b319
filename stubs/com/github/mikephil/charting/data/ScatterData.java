/*
 * Stand-in for MPAndroidChart's ScatterData (library not served; no renderer): the data sets a
 * chart shows, with the range of their points (recomputed by notifyDataChanged).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data sets and the x and y range of all their points, recomputed on construction,
 * addDataSet and clearValues.
 */
public class ScatterData {
    private final List<IScatterDataSet> dataSets;
    private boolean highlightEnabled = true;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public ScatterData() {
        this(new ArrayList<>());
    }

    public ScatterData(List<IScatterDataSet> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public List<IScatterDataSet> getDataSets() {
        return dataSets;
    }

    public void addDataSet(IScatterDataSet dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
            notifyDataChanged();
        }
    }

    public void clearValues() {
        dataSets.clear();
        notifyDataChanged();
    }

    public int getEntryCount() {
        int count = 0;
        for (IScatterDataSet set : dataSets) {
            count += set.getValues().size();
        }
        return count;
    }

    /** Recomputes the range of all points. */
    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (IScatterDataSet set : dataSets) {
            for (Entry entry : set.getValues()) {
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        // With no points the range becomes 0 to 0 here; MPAndroidChart's ChartData leaves the
        // extremes at plus and minus Float.MAX_VALUE.
        if (xMin > xMax) {
            xMin = xMax = yMin = yMax = 0;
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }
}
