/*
 * Stand-in for TimePickerDialog's WheelCalendar (library not served): a point in time for the
 * picker's bounds and start value. The callers give it seconds since the epoch (their millisecond
 * values divided by 1000).
 */
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public class WheelCalendar {
    public final long seconds;

    public WheelCalendar(long seconds) {
        this.seconds = seconds;
    }

    public Calendar toCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        return calendar;
    }
}
