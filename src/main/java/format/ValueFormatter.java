/*
 * Formats a float value as text for a chart YAxis.
 */
package format;

import com.github.mikephil.charting.components.YAxis;

public interface ValueFormatter {
   String format(float value, YAxis yAxis);
}
