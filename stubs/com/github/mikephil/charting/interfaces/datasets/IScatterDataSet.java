/*
 * Stand-in for MPAndroidChart's IScatterDataSet (library not served): a labelled series of points.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IScatterDataSet {
    String getLabel();

    List<Entry> getValues();
}
