/*
 * Stand-in for TimePickerDialog's PickerConfig (library not served): what the picker shows and how
 * it looks. Colours of 0 keep the platform's.
 */
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.listener.OnDateSetListener;

public class PickerConfig {
    public Type type = Type.YEAR;
    public WheelCalendar minCalendar;
    public WheelCalendar currentCalendar;
    /** Toolbar background. */
    public int themeColor;
    /** Cancel, title and confirm text. */
    public int toolbarTextColor;
    /** Text of the selected wheel row. */
    public int wheelSelectedColor;
    /** Text of the other wheel rows. */
    public int wheelNormalColor;
    /** Divider lines of the wheel. */
    public int lineColor;
    public String cancelText = "Cancel";
    public String sureText = "Sure";
    public String titleText = "";
    public String monthUnit = "";
    public String yearUnit = "";
    /** Wheel text size in sp; 0 keeps the platform's. */
    public int textSize;
    public OnDateSetListener callback;
}
