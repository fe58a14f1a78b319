/*
 * Stand-in for SmartTable's FontStyle (library not served; no renderer): a text size and colour,
 * with app-wide defaults.
 */
package com.bin.david.form.data.style;

public class FontStyle {
    private static int defaultTextSize = 12;
    private static int defaultTextColor = 0xFF636363;

    private int textSize = defaultTextSize;
    private int textColor = defaultTextColor;

    public static void setDefaultTextSize(int size) {
        defaultTextSize = size;
    }

    public static void setDefaultTextColor(int color) {
        defaultTextColor = color;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
