/*
 * Records a selected cell's two grid indexes and its on-screen rectangle.
 */
package render;

import measure.Measurement;

import android.graphics.Rect;

public final class ChartMargin implements Measurement.Measurable {
    public int columnIndex;
    public int rowIndex;
    public Rect bounds;
}
