/*
 * Stand-in for TimePickerDialog's ArrayWheelAdapter (library not served): wheel rows from a list,
 * each shown with toString().
 */
package com.jzxiang.pickerview.adapters;

import android.content.Context;

import java.util.List;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final List<T> items;

    public ArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = items.get(index);
        return item == null ? "" : item.toString();
    }
}
