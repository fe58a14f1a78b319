/*
 * Variant of the time picker that sets both wheels and the unit label to size 30 through the
 * constructor's text-size hook.
 */
package com.obdadex.roxs2.view.wheel.adapter;

import android.content.Context;
import android.util.AttributeSet;

public class WheelTime2 extends WheelTime {
    public WheelTime2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getWheelTextSize() {
        return 30;
    }
}
