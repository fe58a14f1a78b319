/*
 * Seconds picker with tenths: one wheel selects the whole part between minTime and maxTime and a
 * second wheel selects a tenth from secondValues. setRange must run first, since it fills
 * secondValues, builds both adapters and attaches the internal listener; getTime and setTime
 * convert between a double and the two wheel positions. The internal listener snaps out-of-range
 * picks back before passing events to the listener stored by setOnWheelChangeListener.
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

import java.util.ArrayList;

import wheeladapter.NumericWheelAdapter;

public class WheelTimeSecond extends FrameLayout {
    public final WheelView rangeWheel;
    public final WheelView fractionWheel;
    /**
     * Integer tenth values shown by the fraction wheel, rebuilt by each setRange call; empty until
     * then, so getTime would fail on the list lookup.
     */
    public final ArrayList secondValues;
    public  WheelChangeListener wheelListener;
    public  double minTime;
    public  double maxTime;

    public static final int DEFAULT_VALUE = 0;

    public WheelTimeSecond(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        secondValues = new ArrayList();

        final View layout = LayoutInflater.from(context)
            .inflate(R.layout.wheel_time_second, this, true);
        rangeWheel = layout.findViewById(R.id.fringe);
        fractionWheel = layout.findViewById(R.id.fraction);
        fractionWheel.setFixNum(false);
    }

    public final void setRange(final double min, final double max) {
        minTime = min;
        maxTime = max;

        // Tenths of a second offered by the fraction wheel.
        final int step = (int)LengthConverter.x(0.1d, 10.0d, 0);

        secondValues.clear();
        int fractionIndex = 0;
        while (fractionIndex < 10) {
            secondValues.add(fractionIndex);
            fractionIndex += step;
        }

        // Casting truncates both bounds, so setRange(2.5, 9.9) offers whole values 2 to 9.
        rangeWheel.setAdapter(new NumericWheelAdapter((int)minTime, (int)maxTime));
        fractionWheel.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return secondValues.size();
            }

            @Override
            public Object getItem(int index) {
                // Out-of-range indexes fall back to 0 rather than throwing.
                return (index >= 0 && index < secondValues.size()) ? secondValues.get(index) : 0;
            }
        });
        rangeWheel.setItemsVisibleCount(3);
        fractionWheel.setItemsVisibleCount(3);

        rangeWheel   .setOnWheelChangeListener(listener);
        fractionWheel.setOnWheelChangeListener(listener);
    }

    public double getTime() {
        // The wheel index is an offset from minTime; with minTime 2, index 3 means 5 seconds.
        final int range = rangeWheel.getCurrentItem() + (int)minTime;
        final int fraction = ((Integer) secondValues.get(fractionWheel.getCurrentItem())).intValue();

        return LengthConverter.f(range, LengthConverter.j(fraction, 10.0d, 1));
    }

    public void setOnWheelChangeListener(final WheelChangeListener listener) {
        this.wheelListener = listener;
    }

    public void setTime(double second) {
        // Clamps into the minTime to maxTime range before splitting, so both wheel positions
        // derive from an in-range value.
        second = (second < minTime) ? minTime : (second > maxTime) ? maxTime : second;

        final int range   = (int)second;
        final int fraction = (int)LengthConverter.x(LengthConverter.H(second, range), 10.0d, 0);

        rangeWheel.setCurrentItem(range - (int)minTime);
        // The fraction is located by value, so the wheel position is its index in secondValues.
        fractionWheel.setCurrentItem(secondValues.indexOf(fraction));
    }

    public final WheelChangeListener listener = new WheelChangeListener() {
        @Override
        public final void onScrollStarted(final WheelView wheel) {
            if (wheelListener != null) {
                wheelListener.onScrollStarted(wheel);
            }
        }

        @Override
        public final void onItemSelected(final int index) {
            final double time = getTime();

            // Out-of-range selections snap back before the change is reported.
            if ((time < minTime) || (time > maxTime)) {
                setTime(time);
                // Re-runs the check after 300 ms, letting the wheels settle; the outer listener
                // hears the selection only once the time is in range.
                postDelayed(() -> onItemSelected(index), 300L);
            } else if (wheelListener != null) {
                wheelListener.onItemSelected(index);
            }
        }
    };
}
