/*
 * Pair of seconds pickers giving a from/to interval. setRanges sets each wheel's lower bound and
 * fixed upper bound and installs listeners; scroll starts are forwarded to the outer listener,
 * while a settled pick runs correctRange, which moves the other wheel until from is below to and
 * only then reports the selection.
 */
package com.obdadex.roxs2.view.wheel.adapter;

import app.units.LengthConverter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.wheel.WheelChangeListener;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.view.WheelView;

import java.math.BigDecimal;
import java.math.RoundingMode;


public class WheelTimeSecondRandom extends FrameLayout {
    public final WheelTimeSecond fromWheel;
    public final WheelTimeSecond toWheel;

    /**
     * Adjustment applied by correctRange; set to 0.1 by setRanges, so it is 0 until that call.
     */
    public double step;
    public WheelChangeListener listener;

    public WheelTimeSecondRandom(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        final View layout = LayoutInflater.from(context)
            .inflate(R.layout.wheel_time_second_random, this, true);
        fromWheel = layout.findViewById(R.id.from);
        toWheel   = layout.findViewById(R.id.to);
    }

    public final void setRanges(final double min, final double max) {
        step = 0.1d;
        // From tops out at 999.8 and to at 999.9, one tenth apart, matching step.
        fromWheel.setRange(min, 999.8d);
        toWheel  .setRange(max, 999.9d);

        fromWheel.setOnWheelChangeListener(rangeListener(1));
          toWheel.setOnWheelChangeListener(rangeListener(0));
    }

    // A settled "from" wheel raises "to" if needed (correction 1); a settled "to" wheel lowers "from".
    private WheelChangeListener rangeListener(final int correction) {
        return new WheelChangeListener() {
            @Override
            public void onScrollStarted(WheelView view) {
                notifyChanged(WheelTimeSecondRandom.this, view);
            }

            @Override
            public void onItemSelected(int position) {
                correctRange(WheelTimeSecondRandom.this, position, correction);
            }
        };
    }

    public double getFromTime() {
        return fromWheel.getTime();
    }

    public double getToTime() {
        return toWheel.getTime();
    }

    public void setFromTime(final double aTime) {
        fromWheel.setTime(aTime);
    }

    public void setOnWheelChangeListener(final WheelChangeListener listener) {
        this.listener = listener;
    }

    public void setToTime(final double aTime) {
        toWheel.setTime(aTime);
    }

    /**
     * Forwards scroll starts unchanged; static and given the layout so the anonymous listeners can
     * call it.
     */
    public static void notifyChanged(final WheelTimeSecondRandom layout, final WheelView wheel) {
        if (layout.listener != null) {
            layout.listener.onScrollStarted(wheel);
        }
    }

    // Keeps the "from" time below the "to" time, moving the other wheel by one step if needed.
    public static void correctRange(final WheelTimeSecondRandom layout,
                                    final int index,
                                    final int correction) {
        final double from = layout.getFromTime();
        final double to   = layout.getToTime();

        if (from >= to) {
            if (correction == 1) {
                layout.setToTime(LengthConverter.f(from, layout.step));
            } else {
                // Going through decimal strings keeps the subtraction exact: to 5.3 minus 0.1
                // gives 5.2, rounded to one place, rather than a binary result just under 5.2.
                final BigDecimal correctedTime = new BigDecimal(Double.toString(to)).subtract(new BigDecimal(Double.toString(layout.step)));
                layout.setFromTime(correctedTime.setScale(1, RoundingMode.HALF_UP).doubleValue());
            }

            // Re-checks after 300 ms, once the moved wheel has settled, and repeats until from is
            // below to.
            layout.postDelayed(() -> correctRange(layout, index, correction), 300L);
        } else if (layout.listener != null) {
            // The outer listener receives the index from the wheel that triggered the check, and
            // only once the range is valid.
            layout.listener.onItemSelected(index);
        }
    }
}
