/*
 * Stand-in for MPAndroidChart's Description (library not served; no renderer).
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
