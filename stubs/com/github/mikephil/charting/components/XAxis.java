/*
 * Stand-in for MPAndroidChart's XAxis (library not served; no renderer).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
