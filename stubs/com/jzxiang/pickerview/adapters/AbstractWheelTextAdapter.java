/*
 * Stand-in for TimePickerDialog's AbstractWheelTextAdapter (library not served): the rows of a
 * WheelView as text, with the look taken from a PickerConfig.
 */
package com.jzxiang.pickerview.adapters;

import android.content.Context;

import com.jzxiang.pickerview.config.PickerConfig;

public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    private PickerConfig config;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    public PickerConfig getConfig() {
        return config;
    }
}
