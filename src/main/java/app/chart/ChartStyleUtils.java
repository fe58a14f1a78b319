package app.chart;

import android.content.Context;

import com.github.mikephil.charting.data.ScatterData;

/**
 * Finishing touch of a reaction-time chart that holds real points: its points can be highlighted
 * (the empty-chart placeholder turns highlighting off).
 */
public final class ChartStyleUtils {

    private ChartStyleUtils() {
    }

    public static void applyStyle(ScatterData data, Context context) {
        data.setHighlightEnabled(true);
    }

    public static void apply(ScatterData data, Context context) {
        applyStyle(data, context);
    }

    public static void initChartData(ScatterData data, Context context) {
        applyStyle(data, context);
    }
}
