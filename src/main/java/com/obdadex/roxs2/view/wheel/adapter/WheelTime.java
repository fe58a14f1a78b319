/*
 * Two-wheel time picker holding a total in seconds: the first wheel counts whole groups of 60 and
 * the second the remainder from 0 to 59. setTime splits a value across both wheels, getSecond
 * recombines them, and setTimeMax shrinks the first wheel's range and re-clamps the selection.
 * Text size comes from an overridable hook read during construction.
 */
package com.obdadex.roxs2.view.wheel.adapter;

import app.brightness.CallbackDispatcher;

import app.notifications.CallbackAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.view.wheel.view.WheelView;

import wheeladapter.NumericWheelAdapter;

public class WheelTime extends FrameLayout {
    public final WheelView hourWheel;
    public final WheelView minuteWheel;
    public final TextView unitLabel;
    /**
     * Upper bound in seconds used by setTime; the default 5400 matches the first wheel's 0 to 90
     * range times 60.
     */
    public int maxTime = 90*60;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Called from the constructor before any subclass fields are set, so an override must return a
     * constant; zero or less keeps the layout's own sizes.
     */
    public int getWheelTextSize() {
        return -1;
    }

    public WheelTime(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        final View layout = LayoutInflater.from(context)
            .inflate(R.layout.wheel_times, this, true);
        hourWheel = layout.findViewById(R.id.hour);
        minuteWheel = layout.findViewById(R.id.minute);
        unitLabel = layout.findViewById(R.id.unit_label);

        // Subclasses may override the default text size.
        final int textSize = getWheelTextSize();
        if (textSize > 0) {
            hourWheel.setTextSize((float) textSize);
            minuteWheel.setTextSize((float) textSize);
            unitLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        hourWheel.setAdapter(new NumericWheelAdapter(0, 90));
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        hourWheel.setItemsVisibleCount(3);
        minuteWheel.setItemsVisibleCount(3);

        hourWheel.setOnItemSelectedListener(new CallbackAdapter(29, this));
        minuteWheel.setOnItemSelectedListener(new CallbackDispatcher(24, this));
    }

    public int getSecond() {
        return hourWheel.getCurrentItem() * 60 + minuteWheel.getCurrentItem();
    }

    public void setTime(final int second) {
        // Clamps only from above; for example 6000 becomes 5400, which gives 90 and 0, while 125
        // gives 2 and 5.
        final int maxTime = second > this.maxTime ? this.maxTime : second;
        final int hour   = maxTime /60;
        final int minute = maxTime %60;

        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    public void setTimeMax(final int second) {
        this.maxTime = second;
        hourWheel.setAdapter(new NumericWheelAdapter(0, second / 60));

        // Rereads the selection after the adapter swap and re-clamps it if it now exceeds the new
        // maximum.
        final int selectedSec = getSecond();
        if (selectedSec > maxTime) {
            setTime(selectedSec);
        }
    }
}
