/*
 * Stand-in for TimePickerDialog's Type (library not served): which fields the picker shows. The
 * app only picks years.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR
}
