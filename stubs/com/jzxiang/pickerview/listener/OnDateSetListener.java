/*
 * Stand-in for TimePickerDialog's OnDateSetListener (library not served): receives the picked
 * time in milliseconds when the user confirms.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
