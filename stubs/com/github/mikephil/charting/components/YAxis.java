/*
 * Stand-in for MPAndroidChart's YAxis (library not served; no renderer).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
