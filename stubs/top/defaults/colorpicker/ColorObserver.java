/*
 * Stand-in for colorpicker's ColorObserver (library not served): told each time the picked colour
 * changes; shouldPropagate is set for settled values (finger lifted, or set in code).
 */
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
